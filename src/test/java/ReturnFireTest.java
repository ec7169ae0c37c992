/*
 * Sits in the target's lane without firing until the game ends. Each return-fire hit must take
 * exactly one life, and the game must end at 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Return fire costs a life a hit, and the last life ends the game. */
public class ReturnFireTest {
   @Test
   public void eachReturnFireHitCostsALifeAndTheLastEndsTheGame() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      // A one-element array, so the lambda can keep the last lives count between calls.
      int[] lives = {4};
      Phone.pressUntil("the last life", () -> {
         Phone.steer(game, game.bossLane);
         // Lives may drop by at most one between polls, which are at most 300 ms apart.
         assertTrue(game.lives >= lives[0] - 1);
         lives[0] = game.lives;
      }, () -> game.phase == 1);
      assertEquals(0, game.lives);
   }
}
