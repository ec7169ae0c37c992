/*
 * Crashes into traffic, then checks three things: the car's lane holds traffic in state 2, the
 * crash took no life, and the lane keys no longer move the car.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A game ends when traffic reaches the key-controlled car in its lane. */
public class CrashTest {
   @Test
   public void trafficInTheCarsLaneEndsTheGameAndStopsSteering() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.play(game);
      Phone.crash(game);
      int[] traffic = {game.leftCarActive, game.centerCarActive, game.rightCarActive};
      assertEquals(2, traffic[game.playerLane - 1]);
      assertEquals(4, game.lives);
      int lane = game.playerLane;
      // Picks a key whose move stays on the road: -4 out of lane 1, -3 from lane 2 or 3. An
      // unchanged lane can then only mean steering is off.
      game.gameCanvas.keyPressed(lane == 1 ? -4 : -3);
      assertEquals(lane, game.playerLane);
   }
}
