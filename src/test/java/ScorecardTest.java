import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 6: the Global Scorecard lists the score server's top 10, or shows an alert without it. */
public class ScorecardTest extends WithScoreServer {
   @Test
   public void listsTheServersScoresBestFirstThenBackReturns() throws Exception {
      scores.entries.add(new String[]{"Al", "50", "", ""});
      scores.entries.add(new String[]{"Bo", "90", "", ""});
      openScorecard(server.getAddress().getPort());
      ChicagoWars.ScorecardForm form = game.scorecardForm;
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
      scores.entries.clear();
      openScorecard(server.getAddress().getPort());
      ChicagoWars.ScorecardForm form = game.scorecardForm;
      Phone.waitFor("the heading", () -> form.size() > 0 && "Top 10 scores\n".equals(Phone.text(form, 0)));
      Phone.waitFor("the end of the list", () -> form.updateTicks == 0);
      assertEquals(1, form.size());
      Phone.command(form, "backCommand");
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
   }

   @Test
   public void withoutTheServerAnAlertShowsAndTheMenuFollows() throws Exception {
      openScorecard(Phone.closedPort());
      Phone.waitFor("the alert", () -> game.display.getCurrent() instanceof Alert);
      assertEquals("Connection Error", ((Alert) game.display.getCurrent()).getTitle());
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
   }

   /** Global Scorecard, then Continue, with the game's proxy at the given port. */
   private static void openScorecard(int port) {
      Phone.scoreServerAt(port);
      Phone.select(game, 5, 5);
      Phone.pressUntil("the scorecard", () -> game.menuCanvas.keyPressed(53), () -> game.state == 12);
   }
}
