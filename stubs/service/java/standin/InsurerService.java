/*
 * Stand-in for the insurer's web service (not the real one, which can't be had here): a small
 * SOAP 1.1 server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. It reads one data file
 * (stubs/service/data.json) into memory and answers each method the app calls by reading and
 * changing that data. OTPs and other messages a real service would send by SMS or e-mail are
 * written to its log instead.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class InsurerService {

    /** The port the app's string resources name for the endpoint. */
    public static final int PORT = 47613;
    public static final String PATH = "/PrudentService.asmx";

    interface Method {
        Object answer(Call call) throws Exception;
    }

    /** One incoming call: its SOAP parameters (names matched in any case) and its JsonString. */
    static class Call {
        final String name;
        final Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject();

        Call(String name) {
            this.name = name;
        }

        String param(String key) {
            String value = params.get(key.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }

        /** A value of the JsonString, its key matched in any case, else the SOAP parameter. */
        String get(String key) {
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.equalsIgnoreCase(key)) {
                    return json.optString(k, "");
                }
            }
            return param(key);
        }
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    final JSONObject data;
    private HttpServer server;

    public InsurerService(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        SignIn.register(this);
        Account.register(this);
        Help.register(this);
        Policies.register(this);
        Enrollment.register(this);
    }

    void method(String name, Method method) {
        methods.put(name, method);
    }

    private final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new java.util.LinkedHashMap<>();

    /** An area's own HTTP context beside the SOAP endpoint (files under /files/..., stand-ins of web APIs). */
    void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        contexts.put(path, handler);
    }

    /** http://127.0.0.1:<port> of this server: the base of the URLs of the files it serves. */
    String baseUrl() {
        return "http://127.0.0.1:" + (server != null ? server.getAddress().getPort() : PORT);
    }

    /** Starts serving on 127.0.0.1 at the given port. */
    public InsurerService start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        contexts.forEach(server::createContext);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("listening on http://127.0.0.1:" + port + PATH);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** The data the service answers from, for a test to change before the app asks. */
    public JSONObject data() {
        return data;
    }

    /** What the service has written to its log, SMS and e-mail text included. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[stand-in service] " + line);
    }

    String newOtp() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void handle(HttpExchange exchange) {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Call call = parse(body);
            String result;
            Method method = methods.get(call.name);
            if (method == null) {
                log("unknown method " + call.name);
                result = failure("Unknown method " + call.name).toString();
            } else {
                Object answer;
                synchronized (data) {
                    answer = method.answer(call);
                }
                result = String.valueOf(answer);
            }
            reply(exchange, 200, envelope(call.name, result));
        } catch (Exception e) {
            log("bad request: " + e);
            try {
                reply(exchange, 500, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                        + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server"
                        + "</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soap:Fault>"
                        + "</soap:Body></soap:Envelope>");
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private static Call parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        Element body = (Element) document.getElementsByTagNameNS("*", "Body").item(0);
        Element method = firstElement(body.getFirstChild());
        Call call = new Call(method.getLocalName());
        for (Element p = firstElement(method.getFirstChild()); p != null; p = firstElement(p.getNextSibling())) {
            call.params.put(p.getLocalName().toLowerCase(Locale.ROOT), p.getTextContent());
        }
        String json = call.param("JsonString").trim();
        if (json.startsWith("{")) {
            call.json = new JSONObject(json);
        }
        return call;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String envelope(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method + "Response xmlns=\""
                + "http://tempuri.org/\"><" + method + "Result>" + escape(result) + "</" + method
                + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int code, String xml) throws Exception {
        send(exchange, code, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers an HTTP request with the given body (none for HEAD). */
    static void send(HttpExchange exchange, int code, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The service's failure shape: {"requeststatus":[{"status":"Failed","errormessage":...}]}. */
    static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("requeststatus", new JSONArray()
                .put(new JSONObject().put("status", "Failed").put("errormessage", message)));
    }

    /** The employee the call is about, by its ClientId and polHolderID (any casing), or null. */
    JSONObject employee(Call call) throws JSONException {
        String client = call.get("ClientId");
        String holder = call.get("polHolderID");
        if (holder.isEmpty()) {
            holder = call.get("ph_id");
        }
        JSONArray employees = data.getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.getJSONObject(i);
            if (e.getString("Polholderid").equals(holder)
                    && (client.isEmpty() || e.getString("ClientID").equals(client))) {
                return e;
            }
        }
        return null;
    }

    /** Starts the service from the command line: java standin.InsurerService [dataFile]. */
    public static void main(String[] args) throws Exception {
        new InsurerService(new File(args.length > 0 ? args[0] : "stubs/service/data.json")).start(args.length > 1 ? Integer.parseInt(args[1]) : PORT);
    }
}
