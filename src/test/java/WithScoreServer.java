/*
 * Starts one score server on a free loopback port and one game at the main menu once per test
 * class, and stops the server afterwards. Subclasses reach both through the static fields.
 */
import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.sun.net.httpserver.HttpServer;

/** One game and one score server stand-in on a loopback port, for a test class's tests. */
abstract class WithScoreServer {
   static ChicagoWars game;
   /**
    * Holds what the server has received, shared by all tests of the class.
    */
   static ScoreServer scores = new ScoreServer();
   static HttpServer server;

   @BeforeClass
   public static void start() throws Exception {
      server = ScoreServer.start(0, scores);
      game = Phone.menu();
   }

   @AfterClass
   public static void stop() {
      server.stop(0);
   }
}
