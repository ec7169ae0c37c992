/*
 * Plays a short game to its end in the shared game from WithScoreServer, fills the name form, then
 * submits. It sends to the running server, to a port that refuses connections, to a server
 * answering 500, and to a server brought back on the same port, and it also tries Cancel. Each
 * test ends in the main menu so the next one can start a game.
 */
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14 from the submit form on: OK sends the score to the score server, or offers Try Again. */
public class SubmitTest extends WithScoreServer {
   /** Plays a game to its end and fills the name form, whose OK opens the submit form. */
   static ChicagoWars.SubmitScoreForm submitForm(String name) throws Exception {
      // Nothing fires, so the default top entry stays first in the table and in the save.
      Phone.play(game);
      Phone.submitPrompt(game);
      Phone.pressUntil("the name form", () -> game.menuCanvas.keyPressed(53), () -> game.display.getCurrent() == game.nameEntryForm);
      game.nameField.setString(name);
      game.emailField.setString("al@example.com");
      game.countryField.setString("US");
      Phone.command(game.nameEntryForm, "okCommand");
      Phone.shows(game, game.submitForm);
      return game.submitForm;
   }

   @Test
   public void okSendsNameScoreEmailAndCountryThenTheMenu() throws Exception {
      Phone.scoreServerAt(server.getAddress().getPort());
      ChicagoWars.SubmitScoreForm form = submitForm("Al Capone");
      Phone.command(form, "okCommand");
      Phone.waitFor("the menu", () -> game.state == 2);
      Phone.shows(game, game.menuCanvas);
      // The space in the name reaches the server as an underscore, and the entry received last is
      // this game's.
      assertArrayEquals(new String[]{"Al_Capone", String.valueOf(game.score), "al@example.com", "US"}, scores.entries.get(scores.entries.size() - 1));
   }

   @Test
   public void aFailedSendOrAServerErrorShowsConnectionFailedAndTryAgainSendsOnceTheServerIsBack() throws Exception {
      // A freed port refuses the connection, so the send fails. The form then stays in state 11
      // with one Connection Failed line.
      int port = Phone.closedPort();
      Phone.scoreServerAt(port);
      ChicagoWars.SubmitScoreForm form = submitForm("Bo");
      Phone.command(form, "okCommand");
      Phone.waitFor("the failure", () -> form.size() == 1 && Phone.text(form, 0).equals("Connection Failed\n"));
      assertEquals(11, game.state);

      // A server on the same port that answers 500 with no body must also count as a failure.
      HttpServer failing = ScoreServer.start(port, exchange -> {
         exchange.sendResponseHeaders(500, -1);
         exchange.close();
      });
      try {
         Phone.command(form, "retryCommand");
         // Waits for either outcome, so a wrong success fails the assertions instead of timing
         // out.
         Phone.waitFor("the answer", () -> game.state == 2 || form.size() == 1);
         assertEquals(11, game.state);
         assertEquals("Connection Failed\n", Phone.text(form, 0));
      } finally {
         failing.stop(0);
      }

      // A fresh handler with its own empty list, so exactly one entry proves a single send on
      // retry.
      ScoreServer back = new ScoreServer();
      HttpServer again = ScoreServer.start(port, back);
      try {
         Phone.command(form, "retryCommand");
         Phone.waitFor("the menu", () -> game.state == 2);
         assertEquals(1, back.entries.size());
         assertEquals("Bo", back.entries.get(0)[0]);
      } finally {
         again.stop(0);
      }
   }

   @Test
   public void cancelReturnsToTheMenuWithoutSending() throws Exception {
      Phone.scoreServerAt(server.getAddress().getPort());
      // Entries from earlier tests stay in the shared server, so the count is taken first.
      int sent = scores.entries.size();
      ChicagoWars.SubmitScoreForm form = submitForm("Cy");
      Phone.command(form, "cancelCommand");
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
      assertEquals(sent, scores.entries.size());
      // The name form's OK already saved, but the score did not beat 70, so the saved table still
      // starts with the default top entry.
      assertTrue(SaveStore.load().startsWith("Ace@70/"));
   }
}
