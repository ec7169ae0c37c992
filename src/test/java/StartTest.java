/*
 * Starts a fresh game, dismisses the intro with the left soft key and checks that the main menu
 * shows.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 1: the loading bar, then the intro, which the left soft key dismisses. */
public class StartTest {
   @Test
   public void loadingBarThenIntroThenMenu() throws Exception {
      ChicagoWars game = Phone.start();
      Phone.pressUntil("the main menu", () -> game.menuCanvas.keyPressed(-6), () -> game.state == 2);
      // The intro image reference is dropped once the menu opens.
      assertNull(game.introImage);
      Phone.shows(game, game.menuCanvas);
   }
}
