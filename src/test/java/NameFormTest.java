/*
 * Ends a game with a score over 70 and answers Yes with 5. The name form must refuse an empty
 * name, then table the score, save it with the form's fields and open the submit form.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 14, up to the submit form: Yes on the submit prompt, then the name form. */
public class NameFormTest {
   @Test
   public void emptyNameIsRefusedThenTheScoreIsTabledSavedAndOffered() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      Phone.fight(game, () -> game.score > 70);
      Phone.submitPrompt(game);
      int score = game.score;
      // The name form counts as shown only once the display switches to it, which lags the key
      // press.
      Phone.pressUntil("the name form", () -> game.menuCanvas.keyPressed(53), () -> game.display.getCurrent() == game.nameEntryForm);

      // With the name field empty, OK keeps the form up and leaves state 13 and the table
      // unchanged.
      Phone.command(game.nameEntryForm, "okCommand");
      Phone.shows(game, game.nameEntryForm);
      assertEquals(13, game.state);
      assertEquals("Ace", game.playerNames[0]);

      game.nameField.setString("Al");
      game.emailField.setString("al@example.com");
      game.countryField.setString("US");
      Phone.command(game.nameEntryForm, "okCommand");
      assertEquals("Al", game.playerNames[0]);
      assertEquals(score, game.playerScores[0]);
      assertEquals(11, game.state);
      Phone.shows(game, game.submitForm);
      String saved = SaveStore.load();
      // The first save entry is written name@score/ and the next name*score~, so the new score
      // comes first and the old top, 70, follows it.
      assertTrue(saved.startsWith("Al@" + score + "/Ace*70~"));
      // The save ends with $, then the name, email and country each followed by ::, then ^^ and
      // the unlocked level, still 1 after a lost game.
      assertTrue(saved.endsWith("$Al::al@example.com::US::^^1"));
   }
}
