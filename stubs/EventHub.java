// Stand-in for the Event Hub: takes events as its REST endpoint does and prints each one.
// Run: java stubs/EventHub.java
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class EventHub {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/HUB/messages", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            boolean signed = authorization != null && authorization.startsWith("SharedAccessSignature ");
            if (signed) {
                System.out.println(new String(exchange.getRequestBody().readAllBytes()));
            }
            exchange.sendResponseHeaders(signed ? 201 : 401, -1);
            exchange.close();
        });
        server.start();
    }
}
