/*
 * Pauses play with -7 and checks the game stands still while frames go on. It moves the pause
 * highlight, resumes with 5, then pauses again and picks Exit.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13: the right soft key pauses play; Continue resumes it and Exit ends the MIDlet. */
public class PauseTest {
   @Test
   public void pauseHoldsTheGameThenContinueOrExit() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      game.gameCanvas.keyPressed(-7);
      assertTrue(game.paused);
      int warmup = game.warmup;
      int frames = game.frameCounter;
      // frameCounter keeps rising while paused, so a frozen warmup shows that play is held, not
      // that the frame loop has stopped.
      Phone.waitFor("ticks", () -> game.frameCounter > frames + 3);
      assertEquals(warmup, game.warmup);

      // Up from choice 1 wraps to 2 and down returns to 1, so the pause choice has two entries: 1
      // Continue and 2 Exit.
      game.gameCanvas.keyPressed(-1);
      assertEquals(2, game.pauseChoice);
      game.gameCanvas.keyPressed(-2);
      assertEquals(1, game.pauseChoice);
      game.gameCanvas.keyPressed(53);
      assertFalse(game.paused);
      // warmup rising again proves play has resumed.
      Phone.waitFor("play", () -> game.warmup > warmup);

      game.gameCanvas.keyPressed(-7);
      // The choice was 1 when play resumed, so one down reaches Exit, choice 2.
      game.gameCanvas.keyPressed(-2);
      game.gameCanvas.keyPressed(53);
      Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
   }
}
