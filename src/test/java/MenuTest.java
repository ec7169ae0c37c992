/*
 * Walks the main menu and the screens behind rows 2, 3, 4 and 6 in one shared game. Each test ends
 * back in state 2 because JUnit sets no order among them.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 5 and 7: the main menu and the screens it opens, each returning to it. */
public class MenuTest {
   /**
    * Started once for the class on a fresh record store, so the top-score table holds its
    * defaults.
    */
   static ChicagoWars game;

   @BeforeClass
   public static void start() throws Exception {
      game = Phone.menu();
   }

   @Test
   public void highlightWrapsAtBothEnds() {
      // Up reaches row 1 and then wraps to row 7, and down from 7 wraps back to 1, so the menu has
      // seven rows. The state stays 2 throughout.
      Phone.pressUntil("row 1", () -> game.menuCanvas.keyPressed(-1), () -> game.menuIndex == 1);
      Phone.pressUntil("wrap to row 7", () -> game.menuCanvas.keyPressed(-1), () -> game.menuIndex == 7);
      Phone.pressUntil("wrap to row 1", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 1);
      assertEquals(2, game.state);
   }

   @Test
   public void instructionsPageAndStopAtTheLastPage() {
      Phone.select(game, 2, 3);
      // pageDone marks the last page; page counts from 0.
      Phone.pressUntil("the last page", () -> game.menuCanvas.keyPressed(-2), () -> game.menuCanvas.pageDone);
      int last = game.menuCanvas.page;
      assertTrue(last > 0);
      // A further down must not turn the page. Waiting for downPressed to clear makes sure the
      // press was handled before the check.
      game.menuCanvas.keyPressed(-2);
      Phone.waitFor("the press", () -> game.downPressed == 0);
      assertEquals(last, game.menuCanvas.page);
      Phone.pressUntil("a page back", () -> game.menuCanvas.keyPressed(-1), () -> game.menuCanvas.page == last - 1);
      Phone.pressUntil("the menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
      // Leaving resets page to 0 for the next visit.
      assertEquals(0, game.menuCanvas.page);
   }

   @Test
   public void topScoreShowsTheDefaultTable() {
      Phone.select(game, 3, 4);
      assertEquals("Ace", game.playerNames[0]);
      assertEquals(70, game.playerScores[4]);
      Phone.pressUntil("the menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
   }

   @Test
   public void soundSelectFlipsTheLabel() {
      int before = game.soundToggle;
      Phone.select(game, 4, 2);
      // Each 5 on the sound row flips soundToggle. Two flips restore it, so later tests see the
      // same setting.
      Phone.pressUntil("sound flipped", () -> game.menuCanvas.keyPressed(53), () -> game.soundToggle != before);
      Phone.pressUntil("sound back", () -> game.menuCanvas.keyPressed(53), () -> game.soundToggle == before);
   }

   @Test
   public void aboutPagesAndTheRightSoftKeyReturns() {
      Phone.select(game, 6, 6);
      Phone.pressUntil("the last page", () -> game.menuCanvas.keyPressed(-2), () -> game.menuCanvas.pageDone);
      assertTrue(game.menuCanvas.page > 0);
      // -7 returns to the menu from any page, not only the first.
      game.menuCanvas.keyPressed(-7);
      assertEquals(2, game.state);
      Phone.select(game, 6, 6);
      Phone.pressUntil("the menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
      // A second visit starts at page 0 with pageDone cleared, and 5 on that first page also
      // returns.
      assertFalse(game.menuCanvas.pageDone);
   }
}
