/*
 * Starts one HTTP server on the loopback address the first time url() is called and keeps it for
 * the rest of the run. The PNG is built once and sent as the body of every request. url() only
 * turns a name into a path on that server, and the name selects nothing, since every path gets the
 * same picture.
 */
package com.velsavex.ad.xm;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * Serves one red PNG, 8 x 6, at any path on 127.0.0.1, so that the ads' pictures load through Picasso.
 */
public class LocalImages {
    public static final int WIDTH = 8;
    public static final int HEIGHT = 6;
    /**
     * Null until the first url() call; the method is synchronized so two callers cannot start two
     * servers.
     */
    private static HttpServer server;

    public static synchronized String url(String name) throws IOException {
        if (server == null) {
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    image.setRGB(x, y, Color.RED.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            final byte[] body = png.toByteArray();
            // Port 0 lets the system pick a free port, which url() reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        // For the name tower the path is /tower.png on the chosen port.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".png";
    }
}
