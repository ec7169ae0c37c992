/*
 * Ends a game with a score worth tabling, declines to send it, names it, then checks the menu, the
 * table and the save.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 15: No on the submit prompt opens the name form, whose OK saves and returns to the menu. */
public class DeclineTest {
   @Test
   public void noThenOkSavesWithoutSending() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      // Above 70, the default top score, the new score takes row 0 of the table.
      Phone.fight(game, () -> game.score > 70);
      Phone.submitPrompt(game);
      // -7, the right soft key, answers No.
      game.menuCanvas.keyPressed(-7);
      Phone.shows(game, game.nameEntryForm);
      game.nameField.setString("Bo");
      Phone.command(game.nameEntryForm, "okCommand");
      assertEquals(2, game.state);
      Phone.shows(game, game.menuCanvas);
      assertEquals("Bo", game.playerNames[0]);
      // The save opens with the top entry written as name@score/, so the declined score is still
      // stored.
      assertTrue(SaveStore.load().startsWith("Bo@" + game.score + "/"));
   }
}
