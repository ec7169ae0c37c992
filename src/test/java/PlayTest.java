/*
 * Plays on from the briefing and checks that the lanes run 1 to 3 from the middle. It then fires
 * at the target car until the first hit scores.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: the briefing, then steering between the lanes and firing at the target car. */
public class PlayTest {
   @Test
   public void steerBetweenLanesAndHitTheTargetForThree() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      assertEquals(2, game.playerLane);
      // Two presses from lane 2 stop at lane 1, and three right presses stop at 3, so presses past
      // an edge are ignored.
      game.gameCanvas.keyPressed(-3);
      game.gameCanvas.keyPressed(-3);
      assertEquals(1, game.playerLane);
      game.gameCanvas.keyPressed(-4);
      game.gameCanvas.keyPressed(-4);
      game.gameCanvas.keyPressed(-4);
      assertEquals(3, game.playerLane);
      // Follows the target's lane and fires until the score changes. One hit gives 3 points and
      // leaves one fewer of the 40 targets.
      Phone.pressUntil("a hit", () -> {
         Phone.steer(game, game.bossLane);
         game.gameCanvas.keyPressed(53);
      }, () -> game.score > 0);
      assertEquals(3, game.score);
      assertEquals(39, game.enemiesLeft);
   }
}
