// Stand-in for the app's web hosts (api.example, tours.example, navigator.example, the image hosts,
// www.cbu.uz and maps.googleapis.com), used by the tests and runs. It is an HTTP proxy: point the JVM
// at it with http(s).proxyHost/http(s).proxyPort (see startAndPoint) and trust stubs/backend/navigator.jks.
// Every answer is computed from stubs/backend/data.xml.
package backend;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public final class Backend {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }
    /** Interned literal: the same object in every class loader, so start-once works under Robolectric too. */
    private static final Object LOCK = "backend.Backend.startLock".intern();
    private static final String CONTROL = "backend.control", PW = "changeit";
    private static final Set<String> MISSING = Set.of("/large_images/iphone/missing.png",
            "/large_images/ipad/missing.png", "/images/ipad/missing.png", "/images/iphone/missing.png");
    private static final String JSON = "application/json; charset=utf-8";

    // State of this instance (per server): push registrations "regId/appId"; favourites per app id.
    private final Set<String> registrations = new TreeSet<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final Element data;

    private record R(int code, String type, byte[] body) {}

    private Backend(int port) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(load("backend.data", "data.xml"))).getDocumentElement();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(load("backend.keystore", "navigator.jks")), PW.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PW.toCharArray());
        SSLContext ctx;
        try {
            ctx = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            ctx = SSLContext.getInstance("TLS");
        }
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) { /* closed */ }
            }
        });
    }

    /** Reads file stubs/backend/NAME (or system property PROP), falling back to classpath /backend/NAME. */
    private static byte[] load(String prop, String name) throws IOException {
        Path p = Paths.get(System.getProperty(prop, "stubs/backend/" + name));
        if (Files.isRegularFile(p)) return Files.readAllBytes(p);
        try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new FileNotFoundException(p.toAbsolutePath() + " (nor classpath /backend/" + name + ")");
            return in.readAllBytes();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a new instance on 127.0.0.1:port (0 = any free port). */
    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend: cannot start", e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) { }
    }

    /** Starts one instance per JVM (reusing the one http.proxyPort points at) and points the JVM's proxies at it. */
    public static int startAndPoint() {
        synchronized (LOCK) {
            String p = System.getProperty("http.proxyPort");
            if (p != null && "backend".equals(control("/ping"))) return Integer.parseInt(p);
            int port = start(0).port();
            for (String s : new String[] {"http", "https"}) {
                System.setProperty(s + ".proxyHost", "127.0.0.1");
                System.setProperty(s + ".proxyPort", String.valueOf(port));
            }
            return port;
        }
    }

    /** "regId/appId" pairs currently registered at the instance the JVM points at. */
    public static synchronized Set<String> registrations() {
        return lines(control("/registrations"));
    }

    /** Favourites of the app id at the running instance: "place/ID" and "tourism_type/ID". */
    public static synchronized Set<String> favourites(String appId) {
        return lines(control("/favourites/" + appId));
    }

    /** Forgets all registrations and favourites of the running instance. */
    public static synchronized void reset() {
        control("/reset");
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088).port();
        System.out.println("backend listening on 127.0.0.1:" + port + "; use:\n  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + port + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + port
                + " -Djavax.net.ssl.trustStore=stubs/backend/navigator.jks -Djavax.net.ssl.trustStorePassword=" + PW);
        Thread.currentThread().join();
    }

    private static Set<String> lines(String body) {
        if (body == null) throw new IllegalStateException("backend: no instance at http.proxyPort");
        Set<String> set = new TreeSet<>(Arrays.asList(body.split("\n")));
        set.remove("");
        return set;
    }

    /** Asks the instance at http.proxyPort directly (state lives in the server, whatever class loader asks). */
    private static String control(String path) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort"))), 2000);
            s.setSoTimeout(5000);
            s.getOutputStream().write(("GET http://" + CONTROL + path + " HTTP/1.1\r\nHost: " + CONTROL + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            String r = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return r.startsWith("HTTP/1.1 200") ? r.substring(r.indexOf("\r\n\r\n") + 4) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- HTTP / proxy plumbing

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            String[] req = read(in);
            if (req == null) return;
            String host = null;
            if (req[0].equals("CONNECT")) {
                host = req[1].replaceAll(":\\d+$", "");
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(sock, host, sock.getPort(), true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                if ((req = read(in)) == null) return;
            }
            R r;
            try {
                r = answer(req, host);
            } catch (NoSuchElementException e) {
                r = new R(404, "text/plain", "not found".getBytes());
            } catch (IllegalArgumentException e) {
                r = json(400, Map.of("error", String.valueOf(e.getMessage())));
            } catch (Exception e) {
                r = new R(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            String reason = r.code == 200 ? "OK" : r.code == 404 ? "Not Found" : r.code == 400 ? "Bad Request" : "Error";
            out.write(("HTTP/1.1 " + r.code + " " + reason + "\r\nContent-Type: " + r.type + "\r\nContent-Length: "
                    + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(r.body);
            out.flush();
        } catch (Exception ignored) { }
    }

    /** Reads one request: {method, target, host header, body}; null at end of stream. */
    private static String[] read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String method = line.substring(0, line.indexOf(' '));
        String target = line.substring(method.length() + 1, Math.max(method.length() + 1, line.lastIndexOf(' ')));
        String hostHeader = "";
        int length = 0;
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            String name = c < 0 ? h : h.substring(0, c).trim().toLowerCase(Locale.ROOT), value = h.substring(c + 1).trim();
            if (name.equals("host")) hostHeader = value;
            if (name.equals("content-length")) length = Integer.parseInt(value);
        }
        return new String[] {method, target, hostHeader, new String(in.readNBytes(length), StandardCharsets.UTF_8)};
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- routing

    private R answer(String[] req, String tunnelHost) throws Exception {
        String target = req[1], host = tunnelHost != null ? tunnelHost : req[2];
        Matcher abs = Pattern.compile("(?i)https?://([^/?#]*)(.*)").matcher(target);
        if (abs.matches()) {
            host = abs.group(1);
            target = abs.group(2).isEmpty() ? "/" : abs.group(2);
        }
        host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        for (String query : new String[] {q < 0 ? "" : target.substring(q + 1), req[3]})
            for (String kv : query.split("&"))
                if (!kv.isEmpty()) params.put(decode(kv.replaceAll("=.*", "")), kv.contains("=") ? decode(kv.substring(kv.indexOf('=') + 1)) : "");
        synchronized (this) { // the DOM is not thread-safe, and this guards the state as well
            return route(host, path, params);
        }
    }

    private static String[] m(String path, String regex) {
        Matcher x = Pattern.compile(regex).matcher(path);
        if (!x.matches()) return null;
        String[] g = new String[x.groupCount() + 1];
        for (int i = 0; i <= x.groupCount(); i++) g[i] = x.group(i);
        return g;
    }

    private static final String APP = "(?:/([^/]+))?"; // optional app id prefix

    private R route(String host, String path, Map<String, String> p) throws Exception {
        String[] g;
        if (path.matches("(?i).*\\.(png|jpe?g|gif)") && host.matches("navigator\\.example|images\\.example|banners\\.example|media\\.example"))
            return image(path);
        switch (host) {
            case CONTROL:
                if (path.equals("/ping")) return new R(200, "text/plain", "backend".getBytes());
                if (path.equals("/registrations")) return text(registrations);
                if ((g = m(path, "/favourites/(.*)")) != null) return text(fav(g[1]));
                if (path.equals("/reset")) {
                    registrations.clear();
                    favourites.clear();
                    return text(Set.of());
                }
                break;
            case "api.example":
                if (path.equals("/cities/list.json")) return json(maps(kids(data, "city")));
                if ((g = m(path, "/subcategories/for_category/(\\d+)\\.json")) != null)
                    return json(maps(kids(byId(kids(data, "category"), g[1]), "subcategory")));
                if ((g = m(path, APP + "/subcategories/(\\d+)/places\\.json")) != null) {
                    String sub = subcategory(g[2]).getAttribute("id");
                    List<Object> list = new ArrayList<>();
                    for (Element e : kids(data, "place"))
                        if (e.getAttribute("subcategory_id").equals(sub) && inCity(e, p))
                            list.add(withFavourite(e, g[1]));
                    return json(list);
                }
                if ((g = m(path, APP + "/places/(\\d+)\\.json")) != null) return json(placeDetails(byId(kids(data, "place"), g[2]), g[1]));
                if ((g = m(path, APP + "/search/([^/]+)\\.json")) != null) return json(search(decode(g[2]), g[1], p));
                if ((g = m(path, "/([^/]+)/favourites\\.json")) != null) {
                    List<Object> list = new ArrayList<>();
                    for (Element e : kids(data, "place"))
                        if (fav(g[1]).contains("place/" + e.getAttribute("id"))) list.add(withFavourite(e, g[1]));
                    return json(list);
                }
                if (path.equals("/events.json")) {
                    List<Object> list = new ArrayList<>();
                    for (Element e : kids(data, "event"))
                        if (inCity(byId(kids(data, "place"), e.getAttribute("place_id")), p))
                            list.add(map(e));
                    return json(list);
                }
                if ((g = m(path, "/events/(\\d+)\\.json")) != null) {
                    Element e = byId(kids(data, "event"), g[1]);
                    return json(obj("event", map(e), "banners", maps(kids(e, "banner"))));
                }
                if (path.equals("/ads.json")) return json(maps(kids(data, "ad")));
                if ((g = m(path, "/push_notification/android/(register|unregister)/([^/]+)/([^/]+)")) != null) {
                    String key = decode(g[2]) + "/" + decode(g[3]);
                    if (g[1].equals("register")) registrations.add(key);
                    else registrations.remove(key);
                    return json(obj("status", g[1] + "ed"));
                }
                if (path.equals("/login.json")) {
                    String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
                    if (!email.contains("@")) throw new IllegalArgumentException("email is required");
                    byte[] h = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
                    StringBuilder token = new StringBuilder();
                    for (int i = 0; i < 16; i++) token.append(String.format("%02x", h[i]));
                    return json(obj("token", token.toString()));
                }
                break;
            case "tours.example":
                if (path.equals("/taxis.json")) {
                    List<Object> list = new ArrayList<>();
                    for (Element e : kids(data, "taxi"))
                        if (inCity(e, p)) list.add(map(e));
                    return json(list);
                }
                if ((g = m(path, APP + "/tourism_types\\.json")) != null) {
                    List<Object> list = new ArrayList<>();
                    for (Element e : kids(data, "tourism_type")) list.add(withFavourite(e, g[1]));
                    return json(list);
                }
                if ((g = m(path, APP + "/tourism_types/(\\d+)\\.json")) != null) {
                    Element t = byId(kids(data, "tourism_type"), g[2]);
                    List<Object> tours = new ArrayList<>();
                    for (Element e : kids(t, "tour")) tours.add(tour(e));
                    return json(obj("tourism_type", withFavourite(t, g[1]), "phones", maps(kids(t, "phone")),
                            "banners", maps(kids(t, "banner")), "tours", tours));
                }
                if ((g = m(path, "/tours/(\\d+)\\.json")) != null) {
                    for (Element t : kids(data, "tourism_type"))
                        for (Element e : kids(t, "tour"))
                            if (e.getAttribute("id").equals(g[1])) return json(obj("tour", tour(e), "banners", maps(kids(e, "banner"))));
                }
                break;
            case "navigator.example":
                if ((g = m(path, "/([^/]+)/(places|tourism_types)/(\\d+)/mark_as_favourite\\.json")) != null) {
                    String kind = g[2].equals("places") ? "place" : "tourism_type";
                    byId(kids(data, kind), g[3]);
                    Set<String> set = favourites.computeIfAbsent(g[1], k -> new TreeSet<>());
                    String key = kind + "/" + g[3];
                    boolean marked = set.add(key) || !set.remove(key);
                    return json(obj("status", marked ? "marked" : "unmarked"));
                }
                break;
            case "www.cbu.uz":
                if (path.equals("/ru/section/rates/widget/xml")) {
                    StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
                    for (Element e : kids(data, "rate"))
                        x.append("  <symbol>").append(e.getAttribute("symbol")).append("</symbol><rate>")
                                .append(e.getAttribute("value")).append("</rate>\n");
                    return new R(200, "text/xml; charset=utf-8", x.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8));
                }
                break;
            case "maps.googleapis.com":
                // Unlike Google's Directions API, which plans a route along roads, this stub
                // answers only when both origin and destination are present, and nothing else. It
                // returns a single route holding just overview_polyline and status, with no legs,
                // distances or durations, and never checks a key. Without origin or destination it
                // gives HTTP 404 rather than a JSON status. Origin and destination must each be
                // "lat,lng": place names or addresses, which the real service accepts, give a 400
                // here.
                if (path.equals("/maps/api/directions/json") && p.containsKey("origin") && p.containsKey("destination")) {
                    double[] a = latLng(p.get("origin")), b = latLng(p.get("destination"));
                    // The route is always three points: origin, their plain midpoint and
                    // destination. For 42.0,74.0 to 42.2,74.4 the middle point is 42.1,74.2,
                    // whatever lies between.
                    String points = polyline(a, new double[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2}, b);
                    return json(obj("routes", List.of(obj("overview_polyline", obj("points", points))), "status", "OK"));
                }
                break;
            default:
        }
        throw new NoSuchElementException(host + path);
    }

    // ---------------------------------------------------------------- answers from the data

    private Set<String> fav(String appId) {
        return appId == null ? Set.of() : favourites.getOrDefault(appId, Set.of());
    }

    private Element subcategory(String id) {
        for (Element c : kids(data, "category"))
            for (Element s : kids(c, "subcategory"))
                if (s.getAttribute("id").equals(id)) return s;
        throw new NoSuchElementException("subcategory " + id);
    }

    /** A place or tourism type with its "is_favorite" for the app id; its tag is the kind of favourite. */
    private Map<String, Object> withFavourite(Element e, String appId) {
        Map<String, Object> o = map(e);
        o.put("is_favorite", fav(appId).contains(e.getTagName() + "/" + e.getAttribute("id")));
        return o;
    }

    /** True without a city parameter, else when the element is in that city. */
    private static boolean inCity(Element e, Map<String, String> p) {
        String city = p.get("city");
        return city == null || e.getAttribute("city").equalsIgnoreCase(city.trim());
    }

    private Map<String, Object> placeDetails(Element e, String appId) {
        List<Object> events = new ArrayList<>();
        for (Element ev : kids(data, "event"))
            if (ev.getAttribute("place_id").equals(e.getAttribute("id"))) events.add(map(ev));
        return obj("place", withFavourite(e, appId), "phones", maps(kids(e, "phone")), "banners", maps(kids(e, "banner")),
                "affiliates", maps(kids(e, "affiliate")), "weblinks", maps(kids(e, "weblink")), "events", events);
    }

    private static Map<String, Object> tour(Element e) {
        Map<String, Object> o = map(e);
        o.put("tourism_type_id", Long.parseLong(((Element) e.getParentNode()).getAttribute("id")));
        return o;
    }

    /** Places whose name or description (either language) contains q; nearest first when lat/lng are given. */
    private List<Object> search(String q, String appId, Map<String, String> p) {
        String needle = q.trim().toLowerCase(Locale.ROOT);
        List<Element> found = new ArrayList<>();
        for (Element e : kids(data, "place"))
            for (String k : new String[] {"name", "name_en", "description", "description_en"})
                if (!needle.isEmpty() && e.getAttribute(k).toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(e);
                    break;
                }
        if (p.containsKey("lat") && p.containsKey("lng")) {
            double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
            found.sort(Comparator.comparingDouble(e -> {
                double dy = Double.parseDouble(e.getAttribute("latitude")) - lat;
                double dx = (Double.parseDouble(e.getAttribute("longitude")) - lng) * Math.cos(Math.toRadians(lat));
                return dx * dx + dy * dy;
            }));
        }
        List<Object> list = new ArrayList<>();
        for (Element e : found) list.add(withFavourite(e, appId));
        return list;
    }

    private static double[] latLng(String s) {
        String[] a = s.split(",");
        if (a.length != 2) throw new IllegalArgumentException("lat,lng expected: " + s);
        return new double[] {Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
    }

    /** Google's encoded polyline algorithm (the inverse of DirectionProvider.decodePoly). */
    private static String polyline(double[]... points) {
        StringBuilder b = new StringBuilder();
        long[] last = new long[2];
        for (double[] pt : points)
            for (int i = 0; i < 2; i++) {
                long v = Math.round(pt[i] * 1e5), d = v - last[i];
                last[i] = v;
                d = d < 0 ? ~(d << 1) : d << 1;
                for (; d >= 0x20; d >>= 5) b.append((char) ((0x20 | (d & 0x1f)) + 63));
                b.append((char) (d + 63));
            }
        return b.toString();
    }

    private static R image(String path) throws IOException {
        if (MISSING.contains(path)) throw new NoSuchElementException(path);
        boolean large = path.startsWith("/large_images/");
        int w = large ? 320 : 64, h = large ? 200 : 48;
        int[] px = new int[w * h];
        Arrays.fill(px, path.hashCode() & 0xffffff);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String format = ext.equals("jpg") ? "jpeg" : ext;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new R(200, "image/" + format, out.toByteArray());
    }

    // ---------------------------------------------------------------- XML -> JSON

    private static List<Element> kids(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(tag)) list.add((Element) n);
        return list;
    }

    private static Element byId(List<Element> list, String id) {
        for (Element e : list) if (e.getAttribute("id").equals(id)) return e;
        throw new NoSuchElementException("id " + id);
    }

    /**
     * An element's attributes as a JSON object: "id", "*_id" become integers, "latitude"/"longitude"
     * numbers; a value containing "/iphone/" gives "iphone_KEY" and "ipad_KEY" (path with "/ipad/").
     */
    private static Map<String, Object> map(Element e) {
        Map<String, Object> o = new LinkedHashMap<>();
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            String k = a.item(i).getNodeName(), v = a.item(i).getNodeValue();
            if (k.equals("id") || k.endsWith("_id")) o.put(k, Long.parseLong(v));
            else if (k.equals("latitude") || k.equals("longitude")) o.put(k, Double.parseDouble(v));
            else if (v.contains("/iphone/")) {
                o.put("iphone_" + k, v);
                o.put("ipad_" + k, v.replace("/iphone/", "/ipad/"));
            } else o.put(k, v);
        }
        return o;
    }

    private static List<Object> maps(List<Element> list) {
        List<Object> out = new ArrayList<>();
        for (Element e : list) out.add(map(e));
        return out;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static R text(Set<String> lines) {
        return new R(200, "text/plain; charset=utf-8", String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private static R json(Object o) {
        return json(200, o);
    }

    private static R json(int code, Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return new R(code, JSON, b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map<?, ?> map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> en : map.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(en.getKey()));
                b.append(':');
                write(b, en.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection<?> list) {
            b.append('[');
            String sep = "";
            for (Object x : list) {
                b.append(sep);
                write(b, x);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String s) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // numbers, booleans, null
        }
    }
}
