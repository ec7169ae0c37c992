/*
 * Selecting main-menu row 7 passes once the emulator's current MIDlet stops being this game.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: Exit ends the MIDlet. */
public class ExitTest {
   @Test
   public void exitEndsTheMidlet() throws Exception {
      ChicagoWars game = Phone.menu();
      Phone.select(game, 7, 7);
      Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
   }
}
