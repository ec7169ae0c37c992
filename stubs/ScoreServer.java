// Stands in for the game's score server (http://scores.example/backend/...), which can't be had
// here. It listens on this machine only, on the port given on its command line, and keeps the
// submitted scores in memory, starting empty. The game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so requests carry the whole URL.
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
   /** Each entry is name, score, email and country, in the order they came. */
   final List<String[]> entries = new ArrayList<String[]>();

   public static void main(String[] args) throws IOException {
      HttpServer server = start(Integer.parseInt(args[0]), new ScoreServer());
      System.out.println("Score server stand-in on 127.0.0.1:" + server.getAddress().getPort());
   }

   static HttpServer start(int port, HttpHandler scores) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      server.createContext("/backend/", scores);
      server.start();
      return server;
   }

   public void handle(HttpExchange exchange) throws IOException {
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      String path = exchange.getRequestURI().getPath();
      String body = "";
      int status = 200;
      if (path.equals("/backend/scoresubmission.asp")) {
         // A score that is not a number is refused, since best() sorts by it.
         Integer.parseInt(query.get("score"));
         synchronized (this.entries) {
            this.entries.add(new String[]{query.get("name"), query.get("score"), query.get("email"), query.get("country")});
         }
      } else if (path.equals("/backend/globalhighscore.asp")) {
         body = this.best(Integer.parseInt(query.get("top")));
      } else {
         status = 404;
      }

      byte[] bytes = body.getBytes("UTF-8");
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      OutputStream out = exchange.getResponseBody();
      out.write(bytes);
      out.close();
   }

   /** The top best entries, highest score first, as name~~score~~name~~score. */
   String best(int top) {
      List<String[]> sorted;
      synchronized (this.entries) {
         sorted = new ArrayList<String[]>(this.entries);
      }

      sorted.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < sorted.size() && i < top; ++i) {
         if (i > 0) {
            out.append("~~");
         }
         out.append(sorted.get(i)[0]).append("~~").append(sorted.get(i)[1]);
      }
      return out.toString();
   }

   private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
      Map<String, String> query = new HashMap<String, String>();
      if (rawQuery != null) {
         for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
               query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
         }
      }
      return query;
   }
}
