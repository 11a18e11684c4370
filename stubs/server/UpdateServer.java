// Replacement of the app's API server (not to be had here): the one endpoint that the app calls,
// POST /api/app/update/, answered from a JSON file that names the latest version, and GET of the
// APK files in the folder of that file. It listens on 127.0.0.1 and logs each request.
//   args: port, path of the JSON file ({"ver":…,"url":…,"content":…,"softId":…})
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateServer {

    public static HttpServer start(int port, final File latestFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/app/update/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
                log(exchange, fields);
                JsonObject latest = JsonParser.parseString(new String(Files.readAllBytes(latestFile.toPath()), "UTF-8")).getAsJsonObject();
                JsonObject answer = new JsonObject();
                if (latest.get("ver").getAsString().equals(fields.get("ver"))) {
                    answer.addProperty("code", "Fail");
                    answer.addProperty("msg", "已是最新版本");
                } else {
                    answer.addProperty("code", "Success");
                    answer.addProperty("msg", "发现新版本");
                    answer.add("item", latest);
                }
                send(exchange, 200, answer.toString().getBytes("UTF-8"));
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                log(exchange, null);
                File file = new File(latestFile.getAbsoluteFile().getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
                if ("GET".equals(exchange.getRequestMethod()) && file.isFile() && !file.equals(latestFile.getAbsoluteFile())) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void log(HttpExchange exchange, Map<String, String> fields) {
        System.out.println("[update-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                + (fields != null ? " fields=" + fields : "") + " token=" + exchange.getRequestHeaders().getFirst("token"));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args[1]));
        System.out.println("[update-server] listening on http://127.0.0.1:" + port);
    }
}
