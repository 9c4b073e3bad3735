package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the public vehicle registration lookup page (a JSF page with a captcha), which
 * can't be reached here. It serves HTTPS on 127.0.0.1:443 with the key in the keystore that
 * javax.net.ssl.trustStore names, so that the app, with stubs/hosts as its hosts file, reaches it
 * under the real host name. Each page load opens a session with its own view state and a random
 * captcha; a lookup checks them and answers from the made-up vehicles in stubs/vehicles.csv.
 */
public class LookupServer {

    private static final String PAGE = "/rcdlstatus/vahan/rcDlHome.xhtml";
    private static final String CAPTCHA_IMAGE = "/rcdlstatus/captcha";
    private static final String FORM = "form_rcdl";
    private static final String BUTTON = FORM + ":j_idt45";
    private static final String RESULT_PANEL = FORM + ":pnl_show";
    private static final String CAPTCHA_FIELD = FORM + ":j_idt38:CaptchaID";
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String[]> vehicles = new HashMap<>();
    private static HttpsServer server;

    /** When set, pages put a button without an id before the form's own button. */
    public static volatile boolean idlessFirstButton;

    /** Starts the server once; call it before Robolectric sets up a test, as in a @BeforeClass. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        List<String> lines = Files.readAllLines(Paths.get("stubs", "vehicles.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] vehicle = line.split(",");
            vehicles.put(vehicle[0], vehicle);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        // Builds the JDK's TLS tables now, before Robolectric installs Conscrypt, whose EC
        // parameters they can't be built from.
        ssl.createSSLEngine();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PAGE, LookupServer::page);
        server.createContext(CAPTCHA_IMAGE, LookupServer::captcha);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
    }

    /** The captcha text issued to a session, or null for an unknown session. */
    public static String captchaFor(String sessionId) {
        String[] session = sessions.get(sessionId);
        return session == null ? null : session[1];
    }

    private static void page(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.isEmpty()) {
            newPage(exchange);
        } else {
            lookup(exchange, formFields(body));
        }
    }

    private static void newPage(HttpExchange exchange) throws IOException {
        String sessionId = token(16);
        String viewState = token(8);
        StringBuilder captcha = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            captcha.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        sessions.put(sessionId, new String[]{viewState, captcha.toString()});
        String html = "<!DOCTYPE html>\n<html><head>\n"
                + "<link href=\"/rcdlstatus/favicon.ico\" rel=\"icon\"/>\n"
                + "<link href=\"/rcdlstatus/javax.faces.resource/theme.css.xhtml;jsessionid=" + sessionId + "?ln=primefaces\" rel=\"stylesheet\"/>\n"
                + "</head><body>\n<form id=\"" + FORM + "\" method=\"post\">\n"
                + (idlessFirstButton ? "<button type=\"button\">Help</button>\n" : "")
                + "<button id=\"" + BUTTON + "\" name=\"" + BUTTON + "\" type=\"submit\">Search</button>\n"
                + "<input type=\"hidden\" name=\"javax.faces.ViewState\" value=\"" + viewState + "\"/>\n"
                + "<table class=\"vahan-captcha inline-section\"><tr><td><img src=\"" + CAPTCHA_IMAGE + "?session=" + sessionId + "\"/></td></tr></table>\n"
                + "</form>\n</body></html>\n";
        send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void captcha(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String[] session = query == null ? null : sessions.get(query.substring(query.indexOf('=') + 1));
        if (session == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        graphics.drawString(session[1], 10, 30);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** A JSF partial (ajax) submit of the form: session and view state must match a page load. */
    private static void lookup(HttpExchange exchange, Map<String, String> form) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String sessionId = cookie == null ? "" : cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        String[] session = sessions.get(sessionId);
        if (session == null || !session[0].equals(form.get("javax.faces.ViewState"))) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<partial-response><changes>\n");
        boolean submitted = "true".equals(form.get("javax.faces.partial.ajax")) && BUTTON.equals(form.get("javax.faces.source"))
                && form.containsKey(BUTTON) && form.containsKey(FORM);
        String render = form.getOrDefault("javax.faces.partial.render", "");
        if (submitted && Arrays.asList(render.split(" ")).contains(RESULT_PANEL)) {
            String[] vehicle = session[1].equals(form.get(CAPTCHA_FIELD))
                    ? vehicles.get(form.get(FORM + ":tf_reg_no1") + form.get(FORM + ":tf_reg_no2")) : null;
            xml.append("<update id=\"").append(RESULT_PANEL).append("\"><![CDATA[<div id=\"").append(RESULT_PANEL).append("\">")
                    .append(vehicle == null ? "<span class=\"ui-messages-error-summary\">Registration No. or Captcha not valid</span>" : details(vehicle))
                    .append("</div>]]></update>\n");
        }
        xml.append("<update id=\"j_id1:javax.faces.ViewState:0\"><![CDATA[").append(session[0]).append("]]></update>\n")
                .append("</changes></partial-response>\n");
        send(exchange, 200, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** regno, regdate, chassis, engine, owner, vehicle class, fuel, maker, authority. */
    private static String details(String[] v) {
        return "<table class=\"table table-responsive table-striped table-condensed table-bordered\">\n"
                + "<tr><td>Registration No:</td><td>" + v[0] + "</td><td>Registration Date:</td><td>" + v[1] + "</td></tr>\n"
                + "<tr><td>Chassis No:</td><td>" + v[2] + "</td><td>Engine No:</td><td>" + v[3] + "</td></tr>\n"
                + "<tr><td>Owner Name:</td><td>" + v[4] + "</td></tr>\n"
                + "<tr><td>Vehicle Class:</td><td>" + v[5] + "</td><td>Fuel Type:</td><td>" + v[6] + "</td></tr>\n"
                + "<tr><td>Maker / Model:</td><td>" + v[7] + "</td></tr>\n"
                + "</table>\n<div class=\"font-bold top-space bottom-space text-capitalize\">Registering Authority " + v[8] + "</div>\n";
    }

    private static Map<String, String> formFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String token(int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(String.format("%02X", random.nextInt(256)));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
