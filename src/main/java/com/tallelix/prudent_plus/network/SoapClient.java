/*
 * Turns a ServiceRequest into a SOAP 1.1 envelope, posts it, parses the XML reply and returns the
 * text of the first element named after the method plus "Result". The namespace and endpoint are
 * fetched from DemoActivity on every call, so they must be ready before the first one. A non-200
 * status, a missing result element or any exception becomes NETWORK_ERROR, which is what callers
 * compare against. The same class also encrypts small strings with AES-CBC, putting a random IV in
 * front of each ciphertext.
 */
package com.tallelix.prudent_plus.network;

import android.util.Base64;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.model.ServiceRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls the insurer's web service with SOAP 1.1 over HTTP. The endpoint and the SOAP namespace are
 * the ones DemoActivity decoded at start-up. A call returns the method's result text (JSON), or "Network Error" when the
 * service can't be reached or answers with a fault.
 */
public class SoapClient {

    public static final String NETWORK_ERROR = "Network Error";
    /**
     * Used when request.timeout is not positive (so 0 gives 60000); the connect and each blocking
     * read get the limit separately, so a whole call can run longer than this.
     */
    private static final int TIMEOUT_MS = 60000;

    /** Callers hand in a URL, a device id, a key or ""; the endpoint is always DemoActivity's. */
    public SoapClient(String callerValue) {
    }

    public String callService(ServiceRequest request) {
        HttpURLConnection connection = null;
        try {
            String namespace = DemoActivity.getBindingData();
            byte[] body = buildEnvelope(request, namespace).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(DemoActivity.getEndpointUrl()).openConnection();
            int timeout = request.timeout > 0 ? request.timeout : TIMEOUT_MS;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // No separator is added between the namespace and the method name, so the namespace
            // itself must end with whatever separator the service expects.
            connection.setRequestProperty("SOAPAction", "\"" + namespace + request.methodName + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // SOAP 1.1 sends faults with status 500, so a fault ends here and its body is never
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return NETWORK_ERROR;
            }
            return readResult(readAll(connection.getInputStream()), request.methodName + "Result");
        } catch (Exception e) {
            e.printStackTrace();
            return NETWORK_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only the namespace and the values are escaped; the method and parameter names go in raw, so
     * they must already be valid XML names.
     */
    private static String buildEnvelope(ServiceRequest request, String namespace) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<soap:Body><").append(request.methodName)
                .append(" xmlns=\"").append(escape(namespace)).append("\">");
        // A null paramNames sends no parameters; a missing or null value, for example when
        // paramValues is shorter than paramNames, goes out as an empty element.
        for (int i = 0; request.paramNames != null && i < request.paramNames.length; i++) {
            String value = request.paramValues != null && i < request.paramValues.length ? request.paramValues[i] : null;
            xml.append('<').append(request.paramNames[i]).append('>')
                    .append(escape(value == null ? "" : value))
                    .append("</").append(request.paramNames[i]).append('>');
        }
        xml.append("</").append(request.methodName).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        // & is replaced first so the entities added after it aren't escaped again: a<b&"c" becomes
        // a&lt;b&amp;&quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding once at the end keeps multi-byte UTF-8 characters that straddle two 8 KB chunks
        // intact.
        return bytes.toString("UTF-8");
    }

    private static String readResult(String xml, String resultElement) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // The "*" wildcard matches the result element under any namespace, and getTextContent then
        // returns its text with the XML entities already unescaped.
        NodeList results = document.getElementsByTagNameNS("*", resultElement);
        if (results.getLength() == 0) {
            return NETWORK_ERROR;
        }
        return ((Element) results.item(0)).getTextContent();
    }

    /** Encrypts a value kept on the phone (the app PIN) with the app's key; "" for "". */
    public String encryptSafely(String plain) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            // A fresh random IV on each call means the same PIN encrypts to different text each
            // time, so PINs can only be compared after decrypting them.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, localKey(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain.getBytes("UTF-8"));
            // The stored layout is the IV followed by the ciphertext: a 4-character PIN pads to
            // one 16-byte block, so 32 bytes become 44 Base64 characters.
            byte[] stored = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Reverses encryptSafely; "" for "" or for a value it can't open. */
    public String decryptSafely(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            // The first 16 bytes are the IV and the rest is the ciphertext; bad Base64, input
            // shorter than 16 bytes, a wrong key or bad padding throws and yields "".
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, localKey(), new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKeySpec localKey() throws Exception {
        // SHA-256 of the decoded key, cut to its first 16 bytes, gives an AES-128 key; the same
        // input always gives the same key, which decryptSafely relies on.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(DemoActivity.getDecodedKey().getBytes("UTF-8"));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
