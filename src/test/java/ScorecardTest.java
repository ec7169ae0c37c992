/*
 * Runs the Global Scorecard against a local score server reached through the JVM's HTTP proxy. The
 * cases are a normal list sorted best first, an empty list, a response body that arrives in two
 * writes, and a refused connection. All tests share one game and one server from WithScoreServer,
 * so each returns to the main menu.
 */
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;

/** Job 6: the Global Scorecard lists the score server's top 10, or shows an alert without it. */
public class ScorecardTest extends WithScoreServer {
   @Test
   public void listsTheServersScoresBestFirstThenBackReturns() throws Exception {
      // Added out of order, so the form must show them as the server sorts them, highest first.
      scores.entries.add(new String[]{"Al", "50", "", ""});
      scores.entries.add(new String[]{"Bo", "90", "", ""});
      openScorecard(server.getAddress().getPort());
      ChicagoWars.ScorecardForm form = game.scorecardForm;
      // The form fills after the download, so its size is polled until it holds a heading plus one
      // item per entry.
      Phone.waitFor("the list", () -> form.size() == 3);
      assertEquals("Top 10 scores\n", Phone.text(form, 0));
      assertEquals("1. Bo - 90\n", Phone.text(form, 1));
      assertEquals("2. Al - 50\n", Phone.text(form, 2));
      Phone.command(form, "backCommand");
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
   }

   @Test
   public void anEmptyBoardListsNoRow() throws Exception {
      // Clearing makes the list empty even if another test ran first.
      scores.entries.clear();
      openScorecard(server.getAddress().getPort());
      ChicagoWars.ScorecardForm form = game.scorecardForm;
      Phone.waitFor("the heading", () -> form.size() > 0 && "Top 10 scores\n".equals(Phone.text(form, 0)));
      // updateTicks reaching 0 marks the form as done with the response. A size of 1 then means no
      // rows, not a list still loading.
      Phone.waitFor("the end of the list", () -> form.updateTicks == 0);
      assertEquals(1, form.size());
      Phone.command(form, "backCommand");
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
   }

   @Test
   public void aBodyThatComesInTwoPartsIsListedWhole() throws Exception {
      HttpServer slow = ScoreServer.start(0, exchange -> {
         // Scores come as name~~score pairs. The first 8 bytes hold the first pair and its
         // trailing separator.
         byte[] body = "Al~~50~~Bo~~40".getBytes("UTF-8");
         exchange.sendResponseHeaders(200, body.length);
         OutputStream out = exchange.getResponseBody();
         out.write(body, 0, 8);
         out.flush();
         // The rest comes once the list shows, or after two seconds.
         long end = System.currentTimeMillis() + 2000;
         // Holds back the rest until the form reports the list finished, or until 2 seconds pass.
         // A form that stopped at the first write would then be short a row and fail the size
         // check.
         while (game.scorecardForm.updateTicks != 0 && System.currentTimeMillis() < end) {
            Phone.sleep(5);
         }
         out.write(body, 8, body.length - 8);
         out.close();
      });
      openScorecard(slow.getAddress().getPort());
      ChicagoWars.ScorecardForm form = game.scorecardForm;
      try {
         Phone.waitFor("the heading", () -> form.size() > 0 && "Top 10 scores\n".equals(Phone.text(form, 0)));
         Phone.waitFor("the end of the list", () -> form.updateTicks == 0);
         assertEquals(3, form.size());
         assertEquals("1. Al - 50\n", Phone.text(form, 1));
         assertEquals("2. Bo - 40\n", Phone.text(form, 2));
      } finally {
         // Back and stop run in finally, so a failed assertion still frees the port and returns to
         // the menu for later tests.
         Phone.command(form, "backCommand");
         slow.stop(0);
      }
   }

   @Test
   public void withoutTheServerAnAlertShowsAndTheMenuFollows() throws Exception {
      // A freed port refuses the connection. The game reports this with a Connection Error alert
      // and then shows the main menu.
      openScorecard(Phone.closedPort());
      Phone.waitFor("the alert", () -> game.display.getCurrent() instanceof Alert);
      assertEquals("Connection Error", ((Alert) game.display.getCurrent()).getTitle());
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
   }

   /** Global Scorecard, then Continue, with the game's proxy at the given port. */
   private static void openScorecard(int port) {
      // The proxy is set first, since the download starts as soon as the scorecard opens. Row 5
      // moves to state 5, and 5 there opens the scorecard in state 12.
      Phone.scoreServerAt(port);
      Phone.select(game, 5, 5);
      Phone.pressUntil("the scorecard", () -> game.menuCanvas.keyPressed(53), () -> game.state == 12);
   }
}
