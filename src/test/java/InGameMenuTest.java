/*
 * Opens the in-game menu three times from play and checks one of its entries on each pass, all in
 * a single game.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 12: the left soft key in play opens Continue, New Game, Main Menu and Exit. */
public class InGameMenuTest {
   @Test
   public void continueNewGameAndMainMenu() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      Phone.fight(game, () -> game.score > 0);
      // -6 during play opens the menu as state 15 on the menu canvas.
      game.gameCanvas.keyPressed(-6);
      assertEquals(15, game.state);
      Phone.shows(game, game.menuCanvas);
      // Up from row 1 wraps to row 4, and down from 4 wraps back to 1, so the menu has exactly
      // four rows.
      Phone.pressUntil("wrap to Exit", () -> game.menuCanvas.keyPressed(-1), () -> game.menuIndex == 4);
      Phone.pressUntil("wrap to Continue", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 1);
      int score = game.score;
      // Continue must resume the same game, so the score taken just before must survive.
      Phone.pressUntil("Continue", () -> game.menuCanvas.keyPressed(53), () -> game.state == 10);
      Phone.shows(game, game.gameCanvas);
      assertEquals(score, game.score);

      game.gameCanvas.keyPressed(-6);
      Phone.shows(game, game.menuCanvas);
      Phone.pressUntil("New Game", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 2);
      Phone.pressUntil("a new game", () -> game.menuCanvas.keyPressed(53), () -> game.state == 10);
      Phone.shows(game, game.gameCanvas);
      // New Game resets the score and opens the briefing again, which briefingShown 1 shows.
      assertEquals(0, game.score);
      assertEquals(1, game.briefingShown);

      game.gameCanvas.keyPressed(-6);
      Phone.shows(game, game.menuCanvas);
      Phone.pressUntil("Main Menu", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 3);
      Phone.pressUntil("the main menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
      // Main Menu lands in state 2 with menuActive set.
      assertEquals(1, game.menuActive);
   }
}
