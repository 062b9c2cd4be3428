/*
 * Stand-in for the fenrevex ranking web service, which can't be had here (not the real service).
 * It speaks the protocol the Server parsers read (login, region patterns, clubs, NU ranking with
 * its asynchronous follow-up, demo ranking) and filters and ranks the players, clubs and regions
 * of ranking-data.txt (on the test classpath next to this class). It listens on 127.0.0.1 on a
 * free port: RankingServiceStub s = RankingServiceStub.start(); RankingServiceStub.pointApp(s.port());
 * ... s.stop();
 */
package Server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RankingServiceStub {

    private static final String RANKING = "genericJoolaRanglisteNURanking";
    private final Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
    /** Results of asynchronous queries by job id; each is delivered once, then the job is gone. */
    private final Map<String, String> jobs = new ConcurrentHashMap<String, String>();
    /** When each job's result is ready; until then its url answers that the job is still running. */
    private final Map<String, Long> ready = new ConcurrentHashMap<String, Long>();
    /** How long a new asynchronous job runs, in ms (0: its result is ready at once). */
    public volatile long jobMillis = 0;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;

    private RankingServiceStub() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RankingServiceStub.class.getResourceAsStream("ranking-data.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            if (!data.containsKey(f[0])) data.put(f[0], new ArrayList<String[]>());
            data.get(f[0]).add(f);
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the service on a free port of 127.0.0.1. */
    public static RankingServiceStub start() throws IOException {
        return new RankingServiceStub();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Path and raw query of every request received, in order. */
    public List<String> requests() {
        synchronized (requests) { return new ArrayList<String>(requests); }
    }

    /** Points the app's URL fields at http://127.0.0.1:port/; DEMOURL keeps its query string. */
    public static void pointApp(int port) {
        String base = "http://127.0.0.1:" + port + "/";
        XMLParserLogin.LOGINURL = base + "genericAppLogin.cfm?";
        XMLParserRegionPattern.REGIONURL = base + "genericJoolaRanglisteRegionPattern.cfm?";
        XMLParserVerein.VEREINURL = base + "genericJoolaRanglisteVereine.cfm?";
        XMLParserNURanking.RANKINGURL = base + RANKING + ".cfm?";
        String demo = XMLParserNURanking.DEMOURL;
        XMLParserNURanking.DEMOURL = base + RANKING + "Demo.cfm?" + demo.substring(demo.indexOf('?') + 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String raw = ex.getRequestURI().getRawQuery();
        requests.add(path + "?" + raw);
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), kv.substring(i + 1));
        }
        String body;
        if (path.equals("genericAppLogin.cfm")) body = login(q);
        else if (path.equals("genericJoolaRanglisteRegionPattern.cfm")) body = regions(q);
        else if (path.equals("genericJoolaRanglisteVereine.cfm")) body = clubs(q);
        else if (path.equals(RANKING + ".cfm")) body = ranking(q);
        else if (path.equals(RANKING + "Demo.cfm")) body = demo(q);
        else body = null;
        byte[] b = body == null ? new byte[0]
                : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private String login(Map<String, String> q) {
        String[] u = user(q);
        if (u == null) return status("genericAppLogin", "20", "error", "Benutzername oder Passwort ist falsch.", "");
        if (u.length < 5) return status("genericAppLogin", "22", "error", "Kein Premium-Zugang", "");
        return status("genericAppLogin", "99", "success", "Login erfolgreich",
                "<login validuntil=\"" + esc(u[4]) + "\" personid=\"" + esc(u[3]) + "\"/>");
    }

    /** Children of region pattern rp ("" or none: the federations below DE). */
    private String regions(Map<String, String> q) {
        String root = "genericJoolaRanglisteRegionPattern";
        if (user(q) == null) return status(root, "20", "error", "Kein Zugang", "");
        String rp = dec(q.get("rp"));
        if (rp == null || rp.isEmpty()) rp = "DE";
        StringBuilder b = new StringBuilder();
        for (String[] r : rows("region"))
            if (r[1].startsWith(rp + ".") && r[1].indexOf('.', rp.length() + 1) < 0)
                b.append("<RegionPattern name=\"").append(esc(r[2])).append("\" pattern=\"").append(esc(r[1])).append("\"/>");
        return status(root, "99", "success", "Ergebnis wird geliefert", b.toString());
    }

    /** Clubs whose name contains v, ignoring case. */
    private String clubs(Map<String, String> q) {
        String root = "genericJoolaRanglisteVereine";
        if (user(q) == null) return status(root, "20", "error", "Kein Zugang", "");
        String v = q.containsKey("v") ? dec(q.get("v")).toLowerCase() : "";
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String[] c : rows("club"))
            if (c[4].toLowerCase().contains(v)) {
                n++;
                b.append("<Verein clubname=\"").append(esc(c[4])).append("\" clubnr=\"").append(esc(c[1]))
                        .append("\" verband=\"").append(esc(c[2])).append("\"/>");
            }
        if (n == 0) return status(root, "10", "error", "Keine zutreffenden Vereine gefunden", "");
        if (n > 50) return status(root, "11", "error", "Mehr als 50 Treffer", "");
        return status(root, "99", "success", "Ergebnis wird geliefert", "<Vereine anzahl=\"" + n + "\">" + b + "</Vereine>");
    }

    private String ranking(Map<String, String> q) {
        if (q.containsKey("job")) {
            Long at = ready.get(q.get("job"));
            if (at != null && System.currentTimeMillis() < at) return running(q.get("job"));
            String result = jobs.remove(q.get("job"));
            return result != null ? result : status(RANKING, "99", "success", "Ergebnis wird geliefert", "");
        }
        String[] u = user(q);
        if (u == null) return status(RANKING, "20", "error", "Benutzername oder Passwort ist falsch.", "");
        if (u.length < 5 || !future(u[4]))
            return status(RANKING, "22", "error", "Die Rangliste steht nur Premium-Mitgliedern zur Verfuegung.", "");
        Map<String, String> filter = new HashMap<String, String>();
        for (Map.Entry<String, String> e : q.entrySet()) filter.put(e.getKey(), dec(e.getValue()));
        String result = rank(filter);
        if (!"yes".equals(filter.get("asynchronous"))) return result;
        String job = UUID.randomUUID().toString();
        jobs.put(job, result);
        ready.put(job, System.currentTimeMillis() + jobMillis);
        return running(job);
    }

    private String running(String job) {
        String url = "http://127.0.0.1:" + port() + "/" + RANKING + ".cfm?job=" + job;
        return status(RANKING, "99", "success", "Abfrage laeuft",
                "<asynchronous-xml-status status=\"running\" url=\"" + esc(url) + "\"/>");
    }

    /** The fixed demo query of the data file; needs only the app's token. */
    private String demo(Map<String, String> q) {
        if (!rows("token").get(0)[1].equals(q.get("t"))) return status(RANKING, "20", "error", "Kein Zugang", "");
        Map<String, String> filter = new HashMap<String, String>();
        for (String kv : rows("demo").get(0)[1].split("&")) filter.put(kv.split("=")[0], kv.split("=")[1]);
        return rank(filter);
    }

    /** Players matching the filters, best first by TTR (currentRanking=no: by Q-TTR). */
    private String rank(Map<String, String> f) {
        final int col = "no".equals(f.get("currentRanking")) ? 7 : 6;
        String rp = f.get("regionPattern");
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] p : rows("player")) {
            String[] c = null;
            for (String[] x : rows("club")) if (x[1].equals(p[9])) c = x;
            int year = Integer.parseInt(p[5]), ttr = Integer.parseInt(p[col]);
            if ((rp != null && !c[3].equals(rp) && !c[3].startsWith(rp + "."))
                    || (rp == null && f.get("clubNr") != null && !(c[1].equals(f.get("clubNr")) && c[2].equals(f.get("fedNickname"))))
                    || (f.get("sex") != null && !f.get("sex").equals(p[4]))
                    || (f.get("birthyearFrom") != null && year < Integer.parseInt(f.get("birthyearFrom")))
                    || (f.get("birthyearTo") != null && year > Integer.parseInt(f.get("birthyearTo")))
                    || (f.get("ttrFrom") != null && ttr < Integer.parseInt(f.get("ttrFrom")))
                    || (f.get("ttrUntil") != null && ttr > Integer.parseInt(f.get("ttrUntil")))
                    || ("yes".equals(f.get("germansRanking")) && !"yes".equals(p[8])))
                continue;
            hits.add(new String[] {p[1], p[2], p[3], p[4], c[4], p[col]});
        }
        Collections.sort(hits, (a, b) -> Integer.parseInt(b[5]) - Integer.parseInt(a[5]));
        int maxRows = f.get("maxRows") != null ? Integer.parseInt(f.get("maxRows")) : Integer.MAX_VALUE;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < hits.size(); i++) {
            String[] h = hits.get(i);
            // beyond maxRows only the asking user's own row is sent
            if (i >= maxRows && !h[0].equals(f.get("personId"))) continue;
            b.append("<ranking position=\"").append(i + 1).append("\" person-id=\"").append(esc(h[0]))
                    .append("\" person-firstname=\"").append(esc(h[1])).append("\" person-lastname=\"").append(esc(h[2]))
                    .append("\" person-sex=\"").append(esc(h[3])).append("\" club-name=\"").append(esc(h[4]))
                    .append("\" ttr=\"").append(h[5]).append("\"/>");
        }
        return status(RANKING, "99", "success", "Ergebnis wird geliefert", b.toString());
    }

    /** The user named by u and p (Base64, URL-encoded) if t is the app's token, else null. */
    private String[] user(Map<String, String> q) {
        if (!rows("token").get(0)[1].equals(q.get("t"))) return null; // opaque: compared as sent
        String name = base64(q.get("u")), pass = base64(q.get("p"));
        for (String[] u : rows("user")) if (u[1].equals(name) && u[2].equals(pass)) return u;
        return null;
    }

    private List<String[]> rows(String kind) {
        return data.containsKey(kind) ? data.get(kind) : Collections.<String[]>emptyList();
    }

    private static boolean future(String validUntil) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(validUntil).after(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private static String base64(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(dec(v)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String dec(String v) {
        try {
            return v == null ? null : URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static String status(String root, String code, String tag, String text, String inner) {
        return "<" + root + " code=\"" + code + "\" tag=\"" + tag + "\" text=\"" + esc(text) + "\">" + inner + "</" + root + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
