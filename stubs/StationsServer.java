/*
 * Stand-in for the stations' server and the camera picture host, which can't be had here.
 * It holds a few stations whose wind is made by a formula, one sample a minute, and answers
 * from those samples:
 *   GET /stations/<id>                                       the station's current data
 *   GET /stations/<id>/windchart?duration=<s>&reduction=<n>  its wind chart, newest point first
 *   GET http://<picture host>/php/images.php?image=capture/<shortId><camera>.jpg  (as a proxy)
 * An unknown station or camera gets HTTP 404.
 * Run: java stubs/StationsServer.java [port]   (8089 by default, as in res/values/arrays.xml)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import javax.imageio.ImageIO;

public class StationsServer {

    /** id, short id, name, number of cameras, current camera, mean wind in km/h */
    static final Object[][] STATIONS = {
        {"1", "vik", "Vik harbour", 2, 2, 18.0},
        {"2", "elv", "Elv point", 1, 1, 40.0},
        {"3", "fjell", "Fjell pass", 0, 0, 6.0},
    };

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StationsServer::handle);
        server.start();
        return server;
    }

    /** wind speed (km/h) and direction (degrees) of station s at the given minute */
    static double[] sample(int s, long minute) {
        double mean = (Double) STATIONS[s][5];
        double speed = mean * (1 + 0.5 * Math.sin(2 * Math.PI * minute / (180 + 60 * s))
                + 0.2 * Math.sin(2 * Math.PI * minute / 17));
        double direction = 200 + 60 * s + 50 * Math.sin(2 * Math.PI * minute / 400);
        return new double[] {speed, (direction + 360) % 360};
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String[] parts = path.split("/");
        try {
            if (path.equals("/php/images.php")) {
                picture(exchange, query.substring(query.indexOf("capture/") + 8, query.lastIndexOf(".jpg")));
                return;
            }
            int s = station(parts[1].equals("stations") ? parts[2] : "");
            long now = System.currentTimeMillis() / 60000;
            if (parts.length == 3) {
                send(exchange, 200, "application/json", String.format(Locale.ROOT,
                        "{\"id\":\"%s\",\"shortId\":\"%s\",\"name\":\"%s\",\"lastTransmission\":\"%s\","
                        + "\"windAverage\":%.1f,\"nbCamera\":%d,\"camera\":%d}",
                        STATIONS[s][0], STATIONS[s][1], STATIONS[s][2],
                        new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(now * 60000)),
                        sample(s, now)[0], STATIONS[s][3], STATIONS[s][4]).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json",
                        chart(s, now, param(query, "duration") / 60, Math.max(1, param(query, "reduction")))
                                .getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 404, "text/plain", ("Unknown: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** minutes samples back from now, each point the average of reduction samples */
    static String chart(int s, long now, int minutes, int reduction) {
        StringBuilder averages = new StringBuilder();
        StringBuilder directions = new StringBuilder();
        double max = 0;
        for (int point = 0; point < minutes / reduction; point++) {
            double speed = 0, x = 0, y = 0;
            for (int i = 0; i < reduction; i++) {
                double[] sample = sample(s, now - point * reduction - i);
                speed += sample[0] / reduction;
                x += Math.cos(Math.toRadians(sample[1]));
                y += Math.sin(Math.toRadians(sample[1]));
            }
            speed = Math.round(speed * 10) / 10.0;
            max = Math.max(max, speed);
            String comma = point == 0 ? "" : ",";
            averages.append(comma).append("{\"value\":").append(speed).append('}');
            directions.append(comma).append("{\"value\":")
                    .append(Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360)).append('}');
        }
        return "{\"startDate\":" + (now - minutes) * 60000 + ",\"endDate\":" + now * 60000
                + ",\"windAverage\":[" + averages + "],\"windDirection\":[" + directions
                + "],\"maxWindAverage\":" + max + "}";
    }

    /** a picture in the station's colour, with one white bar per camera number */
    static void picture(HttpExchange exchange, String name) throws IOException {
        for (int s = 0; s < STATIONS.length; s++) {
            String shortId = (String) STATIONS[s][1];
            if (name.startsWith(shortId)) {
                int camera = Integer.parseInt(name.substring(shortId.length()));
                if (camera < 1 || camera > (Integer) STATIONS[s][3]) {
                    break;
                }
                BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor(s / 3f, 0.6f, 0.8f));
                g.fillRect(0, 0, 320, 240);
                g.setColor(Color.WHITE);
                for (int i = 0; i < camera; i++) {
                    g.fillRect(20 + 40 * i, 20, 20, 200);
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                // application/octet-stream: URL.getContent() gives an InputStream for it
                send(exchange, 200, "application/octet-stream", jpeg.toByteArray());
                return;
            }
        }
        throw new IllegalArgumentException(name);
    }

    static int station(String id) {
        for (int s = 0; s < STATIONS.length; s++) {
            if (STATIONS[s][0].equals(id)) {
                return s;
            }
        }
        throw new IllegalArgumentException(id);
    }

    static int param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
