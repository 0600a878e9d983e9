package com.tallelix.prudent_plus.model;

/**
 * One call of the insurer's web service: the method name, its parameter names and values (same
 * order) and the request type, handed to SoapClient.callService.
 */
public class ServiceRequest {

    public String methodName;
    public String[] paramNames;
    public String[] paramValues;
    public int requestType;
}
