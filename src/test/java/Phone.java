/*
 * Runs the game in MicroEmulator's Headless host inside the test JVM and offers scripted steps on
 * it: starting, menu moves, play, fights, crashes, form commands and pointing HTTP at a local
 * port. Key presses go straight to the canvases' keyPressed from the test thread while the host
 * runs its own threads. So every step polls the MIDlet's fields until they show the expected
 * state, and pressUntil repeats a press that was lost. Every wait fails the test after
 * DEADLINE_MS.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game in MicroEmulator's Headless host in this JVM, with the record store in a fresh
 * home folder, presses its keys and waits on the MIDlet's own fields.
 */
final class Phone {
   /**
    * One minute for each wait or fight, timed from its own start, not for a whole test.
    */
   static final long DEADLINE_MS = 60000;

   static ChicagoWars start() throws Exception {
      // A fresh temporary home gives the run an empty record store, so the game starts from its
      // defaults.
      return start(Files.createTempDirectory("phone").toFile());
   }

   static ChicagoWars start(File home) {
      // Set before the host starts, so the file record store it opens lives under home.
      System.setProperty("user.home", home.getPath());
      // Runs the emulator headless with a file record store and loads ChicagoWars through the
      // system class loader, the one the tests use. That is what lets the cast below hold and the
      // fields be read directly.
      Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "ChicagoWars"}));
      // A daemon thread, so a host that never returns does not keep the JVM alive after the tests.
      host.setDaemon(true);
      host.start();
      waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof ChicagoWars);
      ChicagoWars game = (ChicagoWars) MIDletBridge.getCurrentMIDlet();
      // introReady reaching 5 in state 1 marks the intro as ready for keys; earlier presses could
      // be lost.
      waitFor("the intro", () -> game.state == 1 && game.introReady == 5);
      return game;
   }

   /** Starts the game and dismisses the intro with 5. */
   static ChicagoWars menu() throws Exception {
      ChicagoWars game = start();
      // 53 is the 5 key.
      pressUntil("the main menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
      return game;
   }

   /** Moves the main menu's highlight to row and selects it. */
   static void select(ChicagoWars game, int row, int expectedState) {
      // -2 steps the highlight one row down, wrapping, until it sits on row. Then 5 selects until
      // the state the caller names appears.
      pressUntil("row " + row, () -> game.menuCanvas.keyPressed(-2), () -> game.menuIndex == row);
      pressUntil("state " + expectedState, () -> game.menuCanvas.keyPressed(53), () -> game.state == expectedState);
   }

   /** Start Game from the main menu, the first mission from the level list, then 5 on the briefing. */
   static void play(ChicagoWars game) {
      select(game, 1, 8);
      // 5 on the level list starts the first mission, which is still highlighted. The game canvas
      // then opens on its briefing.
      pressUntil("the game", () -> game.menuCanvas.keyPressed(53), () -> game.state == 10);
      waitFor("the game screen", () -> game.display.getCurrent() == game.gameCanvas && game.briefingShown == 1);
      // 5 closes the briefing; briefingShown 0 means play has begun.
      pressUntil("play", () -> game.gameCanvas.keyPressed(53), () -> game.briefingShown == 0);
   }

   /** Steers the key-controlled car one lane towards lane. */
   static void steer(ChicagoWars game, int lane) {
      // -4 raises the lane number by one and -3 lowers it, one lane per call. A car already in the
      // wanted lane gets no press.
      if (game.playerLane < lane) {
         game.gameCanvas.keyPressed(-4);
      } else if (game.playerLane > lane) {
         game.gameCanvas.keyPressed(-3);
      }
   }

   /**
    * Follows the target car and fires until done, stepping into a lane whose traffic is far off
    * while return fire crosses the car's row.
    */
   static void fight(ChicagoWars game, BooleanSupplier done) {
      // Polls every 2 ms, more often than waitFor, to catch return fire as it nears.
      long end = System.currentTimeMillis() + DEADLINE_MS;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out fighting");
         }
         // Return fire counts as incoming while hitFlag is 1 and bulletY lies from 8 above to 20
         // below playerY. With playerY at 100, that is bullets from 92 to 120.
         boolean incoming = game.hitFlag == 1 && game.bulletY >= game.playerY - 8 && game.bulletY <= game.playerY + 20;
         if (!incoming) {
            // With nothing incoming, it lines up under the target car and fires.
            steer(game, game.bossLane);
            game.gameCanvas.keyPressed(53);
         } else if (game.playerLane == game.bossLane) {
            for (int lane = 1; lane <= 3; lane++) {
               if (Math.abs(lane - game.playerLane) == 1 && farOff(game, lane)) {
                  steer(game, lane);
                  break;
               }
            }
         }
         sleep(2);
      }
   }

   private static boolean farOff(ChicagoWars game, int lane) {
      // The three lanes' fields go into arrays so that lane numbers 1 to 3 can index them.
      int[] active = {game.leftCarActive, game.centerCarActive, game.rightCarActive};
      int[] index = {game.leftCarIndex, game.centerCarIndex, game.rightCarIndex};
      return active[lane - 1] == 0 || index[lane - 1] < 5;
   }

   /** Keeps out of the target car's lane until traffic crashes into the car. */
   static void crash(ChicagoWars game) {
      // Steers to lane 3 when the target is in lane 1, else to lane 1, until phase 1, game over.
      // The goal is recomputed on each press, so it follows the target's lane.
      pressUntil("a crash", () -> steer(game, game.bossLane == 1 ? 3 : 1), () -> game.phase == 1);
   }

   /** Game over, then 5 once the result has shown, which opens the submit prompt. */
   static void submitPrompt(ChicagoWars game) {
      crash(game);
      // 5 is ignored until the result has shown, so it is repeated until state 13.
      pressUntil("the submit prompt", () -> game.gameCanvas.keyPressed(53), () -> game.state == 13);
   }

   /** The text of a form's item, as Form.append(String) added it. */
   static String text(Form form, int index) {
      // The cast holds only for items added as strings; other item types throw ClassCastException.
      return ((StringItem) form.get(index)).getText();
   }

   /** A loopback port that nothing listens on. */
   static int closedPort() throws Exception {
      // Port 0 lets the system pick a free port. The socket then closes, leaving nothing bound
      // there, so connections to it are refused.
      try (ServerSocket socket = new ServerSocket(0)) {
         return socket.getLocalPort();
      }
   }

   /** Points the JVM's HTTP proxy, and so the game's score server, at a port on this machine. */
   static void scoreServerAt(int port) {
      // System properties are JVM-wide, so the proxy stays set for later tests in the same JVM
      // until it is changed.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(port));
   }

   /** Acts on a form through one of its own Command objects. */
   static void command(Displayable form, String commandField) throws Exception {
      // Reads the Command field by name, so a renamed field fails here with NoSuchFieldException.
      // The form must also be its own CommandListener.
      Field field = form.getClass().getDeclaredField(commandField);
      field.setAccessible(true);
      ((CommandListener) form).commandAction((Command) field.get(form), form);
   }

   /** Display.setCurrent takes effect on the host's event thread. */
   static void shows(ChicagoWars game, Displayable screen) {
      // Polls because setCurrent returns before the screen changes.
      waitFor(screen.getClass().getName(), () -> game.display.getCurrent() == screen);
   }

   static void waitFor(String what, BooleanSupplier done) {
      long end = System.currentTimeMillis() + DEADLINE_MS;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         // Unlike pressUntil, this only checks every 5 ms and never presses.
         sleep(5);
      }
   }

   /** Presses again while a press is lost to a paint or tick that ran between. */
   static void pressUntil(String what, Runnable press, BooleanSupplier done) {
      long end = System.currentTimeMillis() + DEADLINE_MS;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting for " + what);
         }
         press.run();
         // Gives each press 300 ms to show before pressing again, so a slow press that was handled
         // within that window is not doubled.
         long retry = System.currentTimeMillis() + 300;
         while (!done.getAsBoolean() && System.currentTimeMillis() < retry) {
            sleep(5);
         }
      }
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         // Turns an interrupt into an unchecked exception, so lambdas can call sleep without a
         // throws clause.
         throw new RuntimeException(e);
      }
   }
}
