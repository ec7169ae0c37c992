/*
 * Wins a mission and saves a name with email and country. It then starts a second JVM on the same
 * record-store folder and compares what that game read back at start-up. The child runs this
 * class's main, which prints one READ line that the parent picks out of its output.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: the table, the name form's fields and the unlocked level come back from the record store
 * after a restart.
 */
public class RestartTest {
   @Test
   public void theSavedTableFieldsAndLevelComeBackAfterARestart() throws Exception {
      // Parent and child share this folder as user.home, where Phone.start puts the record store.
      File home = Files.createTempDirectory("phone").toFile();
      ChicagoWars game = Phone.start(home);
      Phone.pressUntil("the main menu", () -> game.menuCanvas.keyPressed(53), () -> game.state == 2);
      Phone.play(game);
      // Phase 2 is a cleared mission, which unlocks level 2.
      Phone.fight(game, () -> game.phase != 0);
      assertEquals(2, game.phase);
      Phone.pressUntil("the submit prompt", () -> game.gameCanvas.keyPressed(53), () -> game.state == 13);
      // -7 on the submit prompt opens the name form; OK there tables and saves the score.
      game.menuCanvas.keyPressed(-7);
      game.nameField.setString("Al");
      game.emailField.setString("al@example.com");
      game.countryField.setString("US");
      Phone.command(game.nameEntryForm, "okCommand");

      // Expected: the first two table rows (the new score above the old top of 70), the three
      // saved fields, and level 2 unlocked.
      assertEquals("Al " + game.score + " Ace 70 Al al@example.com US 2", restart(home));
   }

   /** Starts the game again in a new JVM on the same record store; prints what it read. */
   private static String restart(File home) throws Exception {
      // Under Maven Surefire the JVM's own class path may not list the test classes, so Surefire's
      // test class path is preferred.
      String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      // Uses the same Java installation. Headless AWT keeps the child from needing a display, and
      // merging stderr means reading stdout to its end also drains the errors.
      Process child = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classPath, "RestartTest", home.getPath()).redirectErrorStream(true).start();
      String result = null;
      try (BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()))) {
         for (String line; (line = out.readLine()) != null; ) {
            // Other lines are the host's log; if several READ lines come, the last one wins.
            if (line.startsWith("READ ")) {
               result = line.substring(5);
            }
         }
      }
      // Reading to EOF already waited for the child to close its output; this checks it also
      // exited in time.
      assertTrue(child.waitFor(Phone.DEADLINE_MS, TimeUnit.MILLISECONDS));
      return result;
   }

   public static void main(String[] args) {
      // Reads the fields once the intro is ready, which is after start-up has loaded the record
      // store.
      ChicagoWars game = Phone.start(new File(args[0]));
      System.out.println("READ " + game.playerNames[0] + " " + game.playerScores[0] + " " + game.playerNames[1] + " " + game.playerScores[1]
            + " " + game.nameField.getString() + " " + game.emailField.getString() + " " + game.countryField.getString() + " " + game.unlockedLevel);
      // Ends the JVM explicitly rather than waiting on the emulator's threads.
      System.exit(0);
   }
}
