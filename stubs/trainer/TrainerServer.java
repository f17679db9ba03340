/*
 * Stand-in for the maker's trainer (a server nobody serves): it offers the asset versions kept in a
 * folder to the core's asset service stand-in (stubs/io/anyline2/core/AssetService.java), on
 * loopback only. The folder holds <asset variant (plugin id)>/<version>/<files>; the newest version
 * (compared number by number, such as 1.10 > 1.9) is offered when it is newer than the asker's.
 *
 * POST /assets/check with {"context": {"currentContextParams": {"assetVariant": ...}}, "assetVersion":
 * ...} answers {"available": bool, "assetID": <variant>, "assetVersion": <newest>, "files": [...]};
 * GET /assets/{assetID}/{file} answers that file of the newest version.
 *
 * Run: java stubs/trainer/TrainerServer.java <folder> <port>
 */
package trainer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TrainerServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("trainer at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves the folder on the loopback port (0 picks a free one) until the server is stopped. */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/assets/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            byte[] answer;
            int status = 200;
            try {
                if (parts.length == 3 && parts[2].equals("check")) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String variant = value(body, "assetVariant");
                    File newest = variant == null ? null : newest(new File(folder, variant));
                    String local = value(body, "assetVersion");
                    String offer = "{\"available\":false}";
                    if (newest != null && (local == null || compare(newest.getName(), local) > 0)) {
                        String[] names = newest.list();
                        Arrays.sort(names);
                        String files = names.length == 0 ? "[]" : "[\"" + String.join("\",\"", names) + "\"]";
                        offer = "{\"available\":true,\"assetID\":\"" + variant + "\",\"assetVersion\":\""
                                + newest.getName() + "\",\"files\":" + files + "}";
                    }
                    answer = offer.getBytes(StandardCharsets.UTF_8);
                } else if (parts.length == 4) {
                    answer = Files.readAllBytes(new File(newest(new File(folder, parts[2])), parts[3]).toPath());
                } else {
                    throw new IOException("unknown request");
                }
            } catch (IOException | RuntimeException e) {
                status = 404;
                answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static File newest(File variant) {
        File[] versions = variant.listFiles(File::isDirectory);
        if (versions == null || versions.length == 0) {
            return null;
        }
        Arrays.sort(versions, (a, b) -> compare(a.getName(), b.getName()));
        return versions[versions.length - 1];
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
