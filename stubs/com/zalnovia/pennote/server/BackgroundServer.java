/*
 * Small stand-in, written for this project, for the app's background and voucher server, which
 * can't be had. JDK only. It serves:
 *   GET  /ccard/memobgxml.asp        the catalogue of three placeholder backgrounds (generated PNGs)
 *   GET  /ccard/bgN.png, previewN.png a background's file and its preview
 *   POST /voucher/verifyvoucher.asp  (voucher port) the billing service: it answers unpaid, and
 *                                    answers paid with a download_link only after setPaid(true),
 *                                    which only a test calls.
 * XML answers are gzipped when the client accepts it. Start (free ports, printed):
 *   mvn -q compile exec:java -Dexec.mainClass=com.zalnovia.pennote.server.BackgroundServer
 */
package com.zalnovia.pennote.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class BackgroundServer {

    private static final String[] NAMES = {"Red", "Green", "Blue"};
    private static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF};
    private static final int PRICE = 5000;
    private static final int START_BALANCE = 50000;

    private final HttpServer server;
    private final HttpServer voucherServer;
    private volatile boolean paid;

    public BackgroundServer(int port, int voucherPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/ccard/", this::ccard);
        voucherServer = HttpServer.create(new InetSocketAddress(loopback, voucherPort), 0);
        voucherServer.createContext("/voucher/verifyvoucher.asp", this::verify);
        server.start();
        voucherServer.start();
    }

    public static void main(String[] args) throws IOException {
        BackgroundServer s = new BackgroundServer(0, 0);
        System.out.println("Background server: http://localhost:" + s.getPort()
                + "/ccard/memobgxml.asp, voucher API on port " + s.getVoucherPort());
        System.out.println("Point the app at it with -Dpennote.host=localhost -Dpennote.port="
                + s.getPort() + " -Dpennote.voucherPort=" + s.getVoucherPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getVoucherPort() {
        return voucherServer.getAddress().getPort();
    }

    /** Makes the voucher API answer paid; tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
        voucherServer.stop(0);
    }

    private void ccard(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher file = Pattern.compile("/ccard/(bg|preview)([123])\\.png").matcher(path);
        if (path.equals("/ccard/memobgxml.asp")) {
            StringBuilder xml = new StringBuilder("<memo>");
            for (int i = 1; i <= NAMES.length; i++) {
                xml.append("<background><id>").append(i).append("</id><name>").append(NAMES[i - 1])
                   .append("</name><price>").append(PRICE).append("</price><full_url>bg").append(i)
                   .append(".png</full_url><preview_url>http://")
                   .append(exchange.getRequestHeaders().getFirst("Host")).append("/ccard/preview")
                   .append(i).append(".png</preview_url></background>");
            }
            sendXml(exchange, xml.append("</memo>").toString());
        } else if (file.matches()) {
            boolean preview = file.group(1).equals("preview");
            BufferedImage image = new BufferedImage(preview ? 48 : 240, preview ? 64 : 320,
                    BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, COLORS[Integer.parseInt(file.group(2)) - 1]);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Reads the customer, the amount and the background id (BGID=) from the VoucherRequestData. */
    private void verify(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String customer = find(body, "<customerid>(.*?)</customerid>");
        String xml = "<voucher><customerid>" + customer + "</customerid>";
        if (paid) {
            int amount = Integer.parseInt(find(body, "<orderamount>(\\d+)</orderamount>"));
            xml += "<balance>" + (START_BALANCE - amount) + "</balance><status>00</status>"
                    + "<status_desc>Paid</status_desc><download_link>bg"
                    + find(body, "BGID=(\\d+)") + ".png</download_link>";
        } else {
            xml += "<status>05</status><status_desc>The voucher is not paid</status_desc>";
        }
        sendXml(exchange, xml + "</voucher>");
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static void sendXml(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write(body);
            }
            body = gz.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(exchange, "text/xml", body);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
