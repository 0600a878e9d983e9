package com.tallelix.prudent_plus.model;

/**
 * One call of the insurer's web service: the method name, its parameter names and values (same
 * order), the request type and a timeout in ms (0: SoapClient's default), handed to
 * SoapClient.callService.
 */
public class ServiceRequest {

    public String methodName;
    public String[] paramNames;
    public String[] paramValues;
    public int requestType;
    public int timeout;
}
