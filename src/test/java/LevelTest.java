/*
 * Clears the first mission, then checks its score and the saved unlock. It then picks the second
 * mission from the level list.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: a cleared mission pays its bonus and unlocks the next one in the level list. */
public class LevelTest {
   @Test
   public void aClearedLevelIsSavedAndItsNextMissionCanBeChosen() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.select(game, 1, 8);
      // With only mission 1 unlocked, down has nowhere to go and the highlight stays on row 1.
      game.menuCanvas.keyPressed(-2);
      Phone.waitFor("the press", () -> game.downPressed == 0);
      assertEquals(1, game.menuIndex);
      // -7 leaves the level list for the main menu.
      game.menuCanvas.keyPressed(-7);
      assertEquals(2, game.state);

      Phone.play(game);
      assertEquals(1, game.level);
      Phone.fight(game, () -> game.phase != 0);
      assertEquals(2, game.phase);
      // Each of the 40 targets pays 3. A clear with all 4 lives adds 100, and each life left adds
      // 5. With 4 lives that is 120 + 100 + 20 = 240; with 3 lives it is 120 + 15 = 135.
      assertEquals(3 * 40 + (game.lives == 4 ? 100 : 0) + 5 * game.lives, game.score);
      assertEquals(2, game.level);

      Phone.pressUntil("the submit prompt", () -> game.gameCanvas.keyPressed(53), () -> game.state == 13);
      // After -6 on the prompt, the save ends in ^^2, the level now unlocked; the name form is
      // then cancelled.
      game.menuCanvas.keyPressed(-6);
      assertTrue(SaveStore.load().endsWith("^^2"));
      Phone.command(game.nameEntryForm, "cancelCommand");

      Phone.select(game, 1, 8);
      // Down from row 1 reaches mission 2. Down again skips locked mission 3 and wraps to row 1.
      Phone.pressUntil("the second entry", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 2);
      Phone.pressUntil("past the locked third", () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == 1);
      // Up from row 1 wraps to row 2, the last unlocked row.
      Phone.pressUntil("wrap to the second", () -> game.menuCanvas.keyPressed(-1), () -> game.menuIndex == 2);
      Phone.pressUntil("the second mission", () -> game.menuCanvas.keyPressed(53), () -> game.state == 10);
      Phone.shows(game, game.gameCanvas);
      // The chosen mission starts at its briefing as level 2.
      assertEquals(2, game.level);
      assertEquals(1, game.briefingShown);
   }
}
