/*
 * A stand-in for the transit server that can't be had here. It serves the JSON files of a data
 * folder (one sub-folder per city code), chosen by each request's own query parameters, and one
 * plain grey map tile. Run alone: java stub.TransitStubServer DATA_DIR [PORT].
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TransitStubServer {

    private static final Pattern RID = Pattern.compile("\"rid\"\\s*:\\s*(\\d+)");

    private final File dataDir;
    private final HttpServer server;
    private final byte[] tile;

    public TransitStubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256 * 256; i++)
            img.setRGB(i % 256, i / 256, 0xEEEEEE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        tile = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } finally {
                    ex.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("getTile.php")) {
            send(ex, "image/png", tile);
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String file = null;
        if (name.equals("getAllRoutes.php")) file = "routes.json";
        else if (name.equals("getAllStations.php")) file = "stations.json";
        else if (name.equals("getNews.php")) file = "news.json";
        else if (name.equals("getVehicleAnimations.php") && q.get("rids") != null) file = "anims.json";
        else if (name.equals("getRouteNodes.php")) file = sub("nodes/", q.get("id"));
        else if (name.equals("getStationForecasts.php")) file = sub("station_forecasts/", q.get("sid"));
        else if (name.equals("getVehicleForecasts.php")) file = sub("vehicle_forecasts/", q.get("vehid"));
        String city = q.get("city");
        File f = (file == null || !safe(city)) ? null : new File(new File(dataDir, city), file);
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(f.toPath());
        if (file.equals("anims.json"))
            body = filter(body, Arrays.asList(q.get("rids").split(",")));
        send(ex, "application/json; charset=utf-8", body);
    }

    private static String sub(String folder, String id) {
        return safe(id) ? folder + id + ".json" : null;
    }

    private static boolean safe(String v) {
        return v != null && !v.isEmpty() && !v.contains("/") && !v.contains("\\") && !v.contains("..");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /**
     * anims.json holds one vehicle object per line; keeps the lines whose rid is listed.
     */
    private static byte[] filter(byte[] body, List<String> rids) {
        StringBuilder sb = new StringBuilder("[");
        for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.endsWith(","))
                line = line.substring(0, line.length() - 1);
            Matcher m = RID.matcher(line);
            if (line.startsWith("{") && m.find() && rids.contains(m.group(1)))
                sb.append(sb.length() > 1 ? ",\n" : "\n").append(line);
        }
        return sb.append("\n]").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        TransitStubServer s = new TransitStubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        s.start();
        System.out.println(s.url());
    }
}
