package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's cloud server, which relays commands to the watch and can't be had
 * here. It listens on this machine, reads each request packet's header and body, answers the JSON
 * that the app's entity classes parse (state 1 is success), keeps what it is sent, and queues
 * pushes that the push client takes from GET /push?account=PHONE.
 * Start: java -cp ... standin.StandInServer [port] [data file]; defaults 18686 and
 * stubs/server/data.json.
 */
public class StandInServer {

    public static final int PORT = 18686;

    /**
     * Answers one command: the object returned is sent as JSON.
     */
    public interface Handler {
        Object handle(Request request, Store store);
    }

    private static final Map<CommandType, Handler> handlers = new HashMap<CommandType, Handler>();

    static {
        LoginHandlers.register(handlers);
        PositionHandlers.register(handlers);
        CareHandlers.register(handlers);
        SettingHandlers.register(handlers);
        PowerWifiHandlers.register(handlers);
        ChatHandlers.register(handlers);
        MonitorHandlers.register(handlers);
        GuardianHandlers.register(handlers);
        MainHandlers.register(handlers);
        PushHandlers.register(handlers);
    }

    private final HttpServer server;
    private final Store store;
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public StandInServer(int port, Path dataFile) throws IOException {
        store = new Store(dataFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/galbs/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(read(exchange.getRequestBody()));
                Handler handler = handlers.get(request.command);
                if (handler == null) {
                    answer(exchange, 404, "{\"state\":0}");
                    return;
                }
                answer(exchange, 200, gson.toJson(handler.handle(request, store)));
            }
        });
        server.createContext("/update/", files(dataFile.toAbsolutePath().getParent().resolve("update")));
        server.createContext("/files/", files(dataFile.toAbsolutePath().getParent().resolve("files")));
        server.createContext("/push", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String account = exchange.getRequestURI().getQuery().replace("account=", "");
                answer(exchange, 200, gson.toJson(store.takePushes(account)));
            }
        });
    }

    /**
     * Serves the files of a folder beside the data file: "update" (the app's update package) and
     * "files" (voice, photo and recording files).
     */
    private static HttpHandler files(final Path folder) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
                byte[] bytes = java.nio.file.Files.isRegularFile(file) ? java.nio.file.Files.readAllBytes(file) : null;
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                if (bytes != null) {
                    out.write(bytes);
                }
                out.close();
            }
        };
    }

    public Store getStore() {
        return store;
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The answer of a request that failed: its state, the other fields left out.
     */
    public static JsonObject state(int state) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        return answer;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        new StandInServer(port, data).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }
}
