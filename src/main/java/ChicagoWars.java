/*
 * Runs a three-lane car shooting game with its menu screens, a six-slot local score table kept in
 * one delimited save string, and two HTTP forms: one fetches a global top-ten list and one submits
 * a score. MenuCanvas turns queued key flags into changes of the shared state number and paints
 * the screen that state names. GameCanvas moves traffic, shots and return fire each tick and draws
 * every frame into an off-screen image. Menu and game images are loaded and dropped as whole sets
 * through loadMenuAssets and loadLevelAssets, so whichever canvas paints next reloads its set when
 * it finds its images null. A finished game passes through the submit prompt (state 13) and
 * NameEntryForm, which write the table and the reached level to SaveStore; startApp reads them
 * back before the timer starts.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Game MIDlet. One Timer task calls a tick method every tickDelay (75) ms, picked by state: 10
 * ticks GameCanvas, 12 the scorecard form, 11 the submit form, and anything else MenuCanvas. Ticks
 * run on the Timer thread while key and paint callbacks run on the display's event thread, and
 * both read and write these fields without locking. In play, bossLane is the lane of the boss car
 * drawn with bossCarFront/bossCarSide. This is the target car, which the shots hit and which fires
 * back. playerLane is the lane of the player's car drawn with playerCars, which the arrow keys
 * move; comments call it the key-controlled car. Lanes are 1 left, 2 centre and 3 right.
 */
public class ChicagoWars extends MIDlet {
   Display display;
   MenuCanvas menuCanvas;
   GameCanvas gameCanvas;
   SubmitScoreForm submitForm;
   ScorecardForm scorecardForm;
   Font smallFont;
   /**
    * Chosen before NameEntryForm is shown. True sends the form's OK on to SubmitScoreForm (state
    * 11), and false returns to the main menu.
    */
   public boolean submitting;
   /**
    * Set to 7 by initGameState and assigned nowhere else, so spawnLimit comes out at 14 and the
    * speed == 0 branch in GameCanvas.tick does not fire during play.
    */
   int speed;
   int stepCounter;
   /**
    * Becomes 1 after a crash. It stops the spawn-timer wrap and the lane-drift block in
    * GameCanvas.tick, and GameCanvas.keyPressed refuses lane changes while it is set.
    */
   int spawnBlocked;
   /**
    * Computed as speed + 2 - speed, which is 2 for every speed, so bgFrame, wheelFrame and
    * altFrame advance on every second play tick.
    */
   int stepInterval;
   /**
    * Frame index 0..2 of the mirrored side image at the left edge; wheelFrame picks the frame at
    * the right edge.
    */
   int bgFrame;
   int altFrame;
   /**
    * Cleared by resetGame. drawScene sets it to 1 on a game-over frame while soundToggle is 0.
    */
   int scoreSubmitted;
   /**
    * The key-controlled car's centre-lane x (47) and top y (96) after initGameState. The side
    * lanes draw the car at fixed offsets from playerX.
    */
   int playerX;
   int playerY;
   int playerLane;
   /**
    * Step into centerCarTrackX/Y for the oncoming car in lane 2; the left and right indexes below
    * do the same for lanes 1 and 3. Each runs from 0 up to the track length, 23.
    */
   int centerCarIndex;
   int leftCarIndex;
   int rightCarIndex;
   /**
    * Sprite index 0..3 into npcFrames for the centre car, or into npcSideFrames for the side cars,
    * chosen from the car's track step.
    */
   int centerCarFrame;
   int leftCarFrame;
   int rightCarFrame;
   /**
    * 0 means no car, 1 a car moving down its track, and 2 a car stopped where it hit the
    * key-controlled car. Drawing accepts 1 or 2, so a crashed car stays on screen at its last
    * step.
    */
   int leftCarActive;
   int centerCarActive;
   int rightCarActive;
   /**
    * 0 while playing, 1 after a crash or after the last life is lost (game over), and 2 after
    * enemiesLeft reaches 0 (level cleared).
    */
   int phase;
   /**
    * Lane 1..3 chosen at random for the next spawn attempt.
    */
   int spawnRoll;
   /**
    * Counts ticks between spawn attempts; an attempt happens only on a tick that starts with it at
    * 0. The value -1 means one more tick passes before the next attempt.
    */
   int spawnTimer;
   /**
    * spawnTimer wraps back to 0 on reaching this value, so spawn attempts come every spawnLimit
    * ticks.
    */
   int spawnLimit;
   /**
    * A 1 in any of the three lock flags stops spawns in that lane; initGameState clears all three.
    */
   int leftLocked;
   int centerLocked;
   int rightLocked;
   /**
    * Counts the first 13 ticks after initGameState. spawnTimer does not move until it reaches 13,
    * which delays the first traffic.
    */
   int warmup;
   int bgOffset;
   int bossLane;
   /**
    * Position of the target car in lane 2 (55, 44 after initGameState). Lanes 1 and 3 use
    * leftLaneX and rightLaneX with the same bossY.
    */
   int bossX;
   int bossY;
   /**
    * Position of the player's shot, shared by all three lanes; 98 is the resting y at the car.
    */
   int shotY;
   int shotX;
   /**
    * Set to 1 when a shot connects so that drawScene adds the impact sprite to the target car;
    * drawScene clears it after drawing.
    */
   int bossHit;
   /**
    * In-flight flags of the player's shot per lane. A new shot in a lane needs that lane's flag to
    * be 0.
    */
   int leftShot;
   int centerShot;
   int rightShot;
   /**
    * Hits still needed to clear the level: 40 at the start, minus one per hit. The value -1 marks
    * the clear as already handled.
    */
   int enemiesLeft;
   /**
    * 4 at the start. Each return-fire hit costs one, and reaching 0 ends the game.
    */
   int lives;
   /**
    * 1 while the target car's bullet is in flight; 0 while approachTimer counts toward the next
    * shot.
    */
   int hitFlag;
   int bulletX;
   /**
    * Start y of the scrolling mission text on the briefing screen.
    */
   int briefingY;
   int bulletY;
   /**
    * Ticks since the last bullet ended; the next shot comes when it passes 40.
    */
   int approachTimer;
   int score;
   /**
    * 1 while the near-hit sprite shows on the key-controlled car. It lasts up to 20 ticks, counted
    * by GameCanvas.hitTimer.
    */
   int hitEffect;
   /**
    * Play tick count that wraps from 10001 back to 0. Its remainders pick the animation frames and
    * pace the end-phase effects.
    */
   int frameCounter;
   int wheelFrame;
   /**
    * 1 while the mission briefing covers the road. KEY_NUM5 clears it and restarts play through
    * initGameState.
    */
   int briefingShown;
   int leftLaneX;
   int rightLaneX;
   /**
    * Mission being played, 1..3. GameCanvas raises it to 4 after the last clear, and every save
    * routine stores 4 as 3.
    */
   int level;
   /**
    * Ticks since the current bullet was fired. The bullet and its muzzle sprite are drawn only
    * while it is below 14.
    */
   int warningTimer;
   /**
    * Timer period in milliseconds, read once when startApp schedules the task.
    */
   int tickDelay;
   /**
    * Highest mission that can be picked in the level list. NameEntryForm.populateFields reads it
    * from the '^^' part of the save.
    */
   int unlockedLevel;
   private Random random;
   /**
    * Screen positions of an oncoming car at each of its 23 steps, from y 29 near the horizon to y
    * 128 at the bottom edge. Left-lane x runs off the left edge to -2.
    */
   int[] centerCarTrackX;
   int[] centerCarTrackY;
   int[] leftCarTrackX;
   int[] leftCarTrackY;
   int[] rightCarTrackX;
   int[] rightCarTrackY;
   public Image roadImage;
   public Image[] npcFrames;
   public Image[] npcSideFrames;
   public Image[] wheelImages;
   public Image[] myHitEffects;
   public Image[] nearHitEffects;
   public Image[] farHitEffects;
   public Image[] carBlasts;
   public Image[] bossHitEffects;
   public Image[] playerCars;
   /**
    * Screen selector shared by the timer dispatch, MenuCanvas.tick and MenuCanvas.paint: 0
    * loading, 1 intro, 2 main menu, 3 instructions, 4 top scores, 5 online scorecard notice, 6
    * about page, 7 exit, 8 level list, 10 play, 11 submit form, 12 scorecard form, 13 submit
    * prompt, 15 in-game menu, 17 restart from that menu.
    */
   int state;
   /**
    * Counts MenuCanvas paints. Only the loading screen reads it, for its bar and its 20-paint
    * limit.
    */
   int stateTimer;
   int blinkCounter;
   int introReady;
   /**
    * 1-based highlighted row of whichever list is shown. Sub-screens keep the row that opened
    * them, and that is how their own select finds the branch that returns to the main menu.
    */
   int menuIndex;
   /**
    * Key flags set by MenuCanvas.keyPressed and set back to 0 by MenuCanvas.tick when applied. A
    * press that arrives while its flag is still 1 is dropped.
    */
   int upPressed;
   int downPressed;
   /**
    * Same handshake for select. startApp sets it to 5, which no key handler replaces, so select is
    * ignored until the intro paint sets it to 0.
    */
   int selectPressed;
   /**
    * 0 shows the Sound ON label and 1 shows Sound OFF; select on that menu row flips it.
    */
   int soundToggle;
   /**
    * Becomes 1 once a game has been left. The first main-menu row then reads Play Again, and the
    * next state 10 paint resets the game before play.
    */
   int menuActive;
   int screenWidth;
   int screenHeight;
   /**
    * Game frames drawn since play was entered, capped at 5. GameCanvas.tick auto-pauses only once
    * it is 5.
    */
   int framesDrawn;
   /**
    * drawScene sets it to 1, and while it is 1 the main menu leaves its first row's label undrawn.
    * The routes back to the menu set it to 0.
    */
   int menuPainted;
   /**
    * Every assignment sets 2. The up/down key flags and the highlight bars work only when it is 2.
    */
   int menuMode;
   /**
    * Pause-screen choice: 1 is Continue on the lower button, 2 is Exit on the upper button.
    */
   int pauseChoice;
   public Image introImage;
   public Image joystickImage;
   public Image loadingImage;
   public Image arrowImage;
   public Image levelOverlay;
   public Image bossCarFront;
   public Image bossCarSide;
   public Image buttonOverImage;
   public Image buttonImage;
   public Image grassLeft;
   public Image grassRight;
   public Image bloodIcon;
   public Image bloodFull;
   public Image smallBullet;
   public Image bullet;
   public Image menuBackground;
   public Image backdrop;
   /**
    * The whole persistent record: the score table in parseSaveData's format, then '$' and
    * name::email::country::^^level.
    */
   String saveData;
   String tempName;
   String playerName;
   /**
    * Work strings for building the '$' tail (saveTail) and splitting it again (savePart).
    */
   String saveTail;
   String savePart;
   /**
    * Six parallel name and score slots, kept sorted highest first by sortScores. The table shows
    * the first five, and slot 5 takes each new score before the sort.
    */
   String[] playerNames;
   int[] playerScores;
   String[] missionTexts;
   String introText;
   String gameOverText;
   /**
    * Read by position: the main menu uses 0..7 and 12, the score table 8..11, the soft-key
    * captions 13 and 14, and the level list 15..18. Entries 16 and 17 are the same mission, used
    * when it is unlocked and when it is locked.
    */
   String[] menuLabels;
   /**
    * Entry 0 shows on the scorecard notice, entry 1 on the about page and entry 2 on the submit
    * prompt.
    */
   String[] helpTexts;
   String winText;
   /**
    * Scratch values for sortScores: the swapped score and the number of swaps in the current pass.
    */
   public int swapScore;
   public int swapCount;
   public NameEntryForm nameEntryForm;
   /**
    * Created by NameEntryForm's constructor. SubmitScoreForm reads the email and country from
    * these same fields.
    */
   public TextField nameField;
   public TextField emailField;
   public TextField countryField;
   /**
    * While true, no traffic spawns in any lane.
    */
   boolean helpShown;
   /**
    * While true, the game update is skipped and drawScene paints the pause screen;
    * MenuCanvas.paint also draws nothing while it is set.
    */
   public boolean paused;
   
   /**
    * Sets up the data tables and both canvases. Images and save data wait for startApp, which also
    * needs gameCanvas to exist for initGameState.
    */
   public ChicagoWars() {
      this.smallFont = Font.getFont(0, 0, 8);
      this.wheelFrame = 1;
      this.briefingShown = 1;
      this.level = 1;
      this.tickDelay = 75;
      this.unlockedLevel = 1;
      this.centerCarTrackX = new int[]{57, 57, 57, 56, 55, 55, 54, 53, 53, 53, 53, 53, 53, 53, 53, 50, 50, 50, 50, 50, 50, 50, 50};
      this.centerCarTrackY = new int[]{29, 33, 38, 44, 49, 53, 57, 61, 65, 71, 75, 79, 84, 88, 92, 96, 100, 104, 109, 114, 120, 124, 128};
      this.leftCarTrackX = new int[]{37, 35, 34, 33, 32, 31, 29, 28, 26, 24, 22, 20, 19, 17, 15, 14, 12, 10, 9, 7, 4, 1, -2};
      this.leftCarTrackY = new int[]{29, 33, 36, 40, 44, 48, 53, 58, 63, 68, 73, 77, 81, 85, 89, 95, 100, 105, 110, 115, 120, 124, 128};
      this.rightCarTrackX = new int[]{74, 75, 75, 76, 76, 77, 78, 79, 80, 82, 83, 84, 85, 86, 87, 88, 88, 89, 90, 91, 92, 93, 94};
      this.rightCarTrackY = new int[]{29, 33, 36, 40, 44, 48, 53, 58, 63, 68, 73, 77, 81, 85, 89, 95, 100, 105, 110, 115, 120, 124, 128};
      this.npcFrames = new Image[4];
      this.npcSideFrames = new Image[4];
      this.wheelImages = new Image[3];
      this.myHitEffects = new Image[3];
      this.nearHitEffects = new Image[2];
      this.farHitEffects = new Image[2];
      this.carBlasts = new Image[3];
      this.bossHitEffects = new Image[3];
      this.playerCars = new Image[4];
      this.menuActive = 0;
      this.menuPainted = 0;
      this.playerNames = new String[]{"Ace", "Duke", "Lefty", "Slim", "Red", "Sonny"};
      // Default table of six placeholder names, all at 70. parseSaveData replaces them when the
      // save parses.
      this.playerScores = new int[]{70, 70, 70, 70, 70, 70};
      this.missionTexts = new String[]{"\u2018Mad Dog\u2019 Madden has hired professional killers and has ordered a hit on Paulo Manzetti. Your instructions are clear. Stop him at all costs and rid Chicago of scum like Madden.",
            "The Gambini\u2019s have gunned down Philly mob boss Vito Del Rio at the corner of Washington and Pasadena Avenue, leaving the hooch operations in disarray. The syndicate has ordered a hit on Marco Gambini. Your orders are to carry it out",
            "Sam Nitti has taken over day-to-day operations of the Chicago underworld while Capone is in prison. You are now serving as underboss. Chicago has become virtually united under the new regime except for opposition from Lupo Luziano. Take care of him to finally unite all Mafiosi"};
      this.introText = "The year is 1932. Prohibition and the political machine in Chicago have come together to create one of the most notorious criminal organizations in America's history. The Mafia.\rAs the main hit man for the Manzetti family, you need to brutally unite the Chicago Families by eliminating any dissenting voices. Pursue them on the streets of Chicago and blow them up \rPress 4 / Joystick left to move left \rPress 6 / Joystick right to move right \rPress 5 / Fire to shoot, avoid return fire";
      this.gameOverText = "You career with the Mafiosi has come to an abrupt end";
      this.menuLabels = new String[]{"Play Again", "Start Game", "Instructions", "Sound ON", "Sound OFF", "Top Score",
            "Gobal Scorecard", "About Pufferline", "top5", "Name", "score", "", "Exit", "Back", "Continue",
            "Madden Hit", "Gambini Contract", "Gambini Contract", "Luziano Whack"};
      this.helpTexts = new String[]{"Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",
            "Did you know that pufferfish is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.pufferline.example What r u  waiting for? Get Hooked!",
            "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)"};
      this.winText = "All opposition has been wiped out. You are now the Capo di tutti Capi";
      this.menuCanvas = new MenuCanvas();
      // GameCanvas's constructor creates random and the off-screen buffer, so both exist before
      // any tick.
      this.gameCanvas = new GameCanvas();
      this.display = Display.getDisplay(this);
   }

   /**
    * Menu screens. keyPressed only raises flags, tick applies them to state and menuIndex on the
    * timer thread, and paint draws whichever screen state names.
    */
   final class MenuCanvas extends FullCanvas {
      /**
       * Set by paint from drawPagedText. True means the page on screen holds the last line, which
       * stops further down presses.
       */
      boolean pageDone;
      /**
       * Page shown on the instructions and about screens; it is reset to 0 when either screen is
       * left.
       */
      int page = 0;

      /**
       * Applies at most one up/down move and one select per tick, since each is a single if/else
       * chain, and every branch that acts clears its flag. The main menu has 7 rows, the in-game
       * menu (15) has 4 and the level list (8) has 3, all wrapping at both ends.
       */
      public void tick() {
         if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex > 1) {
            ChicagoWars.this.menuIndex--;
            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 1) {
            ChicagoWars.this.menuIndex = 7;
            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex > 1) {
            ChicagoWars.this.menuIndex--;
            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 1) {
            ChicagoWars.this.menuIndex = 4;
            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 8 && ChicagoWars.this.menuIndex > 1) {
            ChicagoWars.this.menuIndex--;
            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 8 && ChicagoWars.this.menuIndex == 1) {
            // Wrapping up in the level list lands on the highest unlocked entry: 1 for
            // unlockedLevel 1, 2 for unlockedLevel 2, and 3 otherwise.
            ChicagoWars.this.menuIndex = 3;
            ChicagoWars.this.upPressed = 0;
            if (ChicagoWars.this.unlockedLevel == 1) {
               ChicagoWars.this.menuIndex = 1;
            } else if (ChicagoWars.this.unlockedLevel == 2) {
               ChicagoWars.this.menuIndex = 2;
            }
         } else if (ChicagoWars.this.upPressed == 1 && ChicagoWars.this.state == 3) {
            // Paging back stops at page 0, and pageDone is cleared so down works again.
            if (this.page > 0) {
               this.page--;
               this.pageDone = false;
            }

            ChicagoWars.this.upPressed = 0;
         } else if (ChicagoWars.this.state == 6 && ChicagoWars.this.upPressed == 1) {
            if (this.page > 0) {
               this.page--;
               this.pageDone = false;
            }

            ChicagoWars.this.upPressed = 0;
         }

         if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex < 7) {
            ChicagoWars.this.menuIndex++;
            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 7) {
            ChicagoWars.this.menuIndex = 1;
            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex < 4) {
            ChicagoWars.this.menuIndex++;
            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 4) {
            ChicagoWars.this.menuIndex = 1;
            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 8 && ChicagoWars.this.menuIndex < 3) {
            ChicagoWars.this.menuIndex++;
            ChicagoWars.this.downPressed = 0;
            // Stepping down skips locked entries. unlockedLevel 1 pins the choice at 1, and 2
            // wraps from 3 back to 1.
            if (ChicagoWars.this.unlockedLevel == 1) {
               ChicagoWars.this.menuIndex = 1;
            } else if (ChicagoWars.this.unlockedLevel == 2 && ChicagoWars.this.menuIndex == 3) {
               ChicagoWars.this.menuIndex = 1;
            }
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 8 && ChicagoWars.this.menuIndex == 3) {
            ChicagoWars.this.menuIndex = 1;
            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 3) {
            // Paging forward happens only while the page on screen is not the last, so page never
            // passes the end of the text.
            if (!this.pageDone) {
               this.page++;
            }

            ChicagoWars.this.downPressed = 0;
         } else if (ChicagoWars.this.downPressed == 1 && ChicagoWars.this.state == 6) {
            if (!this.pageDone) {
               this.page++;
            }

            ChicagoWars.this.downPressed = 0;
         }

         // introReady is 5 only after the intro has painted, so this branch dismisses the intro
         // ahead of every other select. The loading and intro images are freed since they are not
         // shown again.
         if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.introReady == 5) {
            ChicagoWars.this.state = 2;
            // The loading and intro images are dropped here.
            ChicagoWars.this.loadMenuAssets(false, 2);
            ChicagoWars.this.introReady = 0;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 1) {
            // Start Game opens the level list on its first entry.
            ChicagoWars.this.state = 8;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 8) {
            // The chosen mission starts. paused blanks the menu while the forms are dropped and gc
            // runs. briefingShown 1 opens play with the briefing. State 10 makes the next paint
            // switch to GameCanvas, resetting first if menuActive is 1.
            ChicagoWars.this.level = ChicagoWars.this.menuIndex;
            ChicagoWars.this.paused = true;
            ChicagoWars.this.scorecardForm = null;
            ChicagoWars.this.submitForm = null;
            System.gc();
            ChicagoWars.this.state = 10;
            ChicagoWars.this.paused = false;
            ChicagoWars.this.briefingShown = 1;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 1) {
            ChicagoWars.this.state = 10;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 2) {
            ChicagoWars.this.briefingShown = 1;
            ChicagoWars.this.resetGame();
            ChicagoWars.this.selectPressed = 0;
            ChicagoWars.this.state = 17;
         } else if (ChicagoWars.this.state == 17) {
            ChicagoWars.this.state = 10;
            ChicagoWars.this.display.setCurrent(ChicagoWars.this.gameCanvas);
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 4) {
            // State 7's paint ends the MIDlet.
            ChicagoWars.this.state = 7;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 15 && ChicagoWars.this.menuIndex == 3) {
            // Main Menu from the in-game menu: menuActive 1 makes the main menu offer Play Again
            // and makes the next game start with a reset.
            ChicagoWars.this.menuIndex = 1;
            ChicagoWars.this.menuActive = 1;
            ChicagoWars.this.menuPainted = 0;
            ChicagoWars.this.selectPressed = 0;
            ChicagoWars.this.state = 2;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 2) {
            // Main-menu row 2 opens the instructions. The branches below pair each row with the
            // screen it opens and with the select on that screen that closes it.
            ChicagoWars.this.state = 3;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 3 && ChicagoWars.this.menuIndex == 2) {
            ChicagoWars.this.state = 2;
            // Leaving the instructions rewinds the pager for the next visit.
            this.pageDone = false;
            this.page = 0;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 3) {
            ChicagoWars.this.state = 4;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 4 && ChicagoWars.this.menuIndex == 3) {
            ChicagoWars.this.state = 2;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 4 && ChicagoWars.this.soundToggle == 0) {
            // The two sound branches test opposite values of soundToggle, so one select flips it
            // exactly once.
            ChicagoWars.this.soundToggle = 1;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 4 && ChicagoWars.this.soundToggle == 1) {
            ChicagoWars.this.soundToggle = 0;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 6) {
            ChicagoWars.this.state = 6;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 6 && ChicagoWars.this.menuIndex == 6) {
            ChicagoWars.this.state = 2;
            this.pageDone = false;
            this.page = 0;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 5) {
            ChicagoWars.this.state = 5;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 5 && ChicagoWars.this.menuIndex == 5) {
            // A second select on the notice screen opens the online scorecard. State 12 hands the
            // ticks to ScorecardForm, and updateTicks 1 starts its wait line and download.
            ChicagoWars.this.scorecardForm = ChicagoWars.this.new ScorecardForm();
            ChicagoWars.this.state = 12;
            ChicagoWars.this.scorecardForm.updateTicks = 1;
            ChicagoWars.this.display.setCurrent(ChicagoWars.this.scorecardForm);
            ChicagoWars.this.selectPressed = 0;
            this.repaint();
            return;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 2 && ChicagoWars.this.menuIndex == 7) {
            ChicagoWars.this.state = 7;
            ChicagoWars.this.selectPressed = 0;
         } else if (ChicagoWars.this.selectPressed == 1 && ChicagoWars.this.state == 7 && ChicagoWars.this.menuIndex == 7) {
            ChicagoWars.this.state = 2;
            ChicagoWars.this.selectPressed = 0;
         }

         this.repaint();
      }

      /**
       * Draws the screen named by state. Some cases also move state or the display: loading moves
       * on to the intro, state 10 switches to GameCanvas, and state 7 ends the MIDlet.
       */
      protected void paint(Graphics g) {
         // A null menuBackground means the game has dropped the menu images. The game images are
         // freed first and the menu set loaded after.
         if (ChicagoWars.this.menuBackground == null) {
            ChicagoWars.this.loadLevelAssets(false, 1);
            ChicagoWars.this.loadLevelAssets(false, 0);
            ChicagoWars.this.loadMenuAssets(true, 3);
         }

         // paused is set around canvas switches; while it is true this paint returns without
         // drawing.
         if (ChicagoWars.this.paused) {
            return;
         }

         DirectGraphics bg = DirectUtils.getDirectGraphics(g);
         // stateTimer advances on every paint that gets this far, whatever the state.
         ++ChicagoWars.this.stateTimer;
         int xPos;
         int yPos;
         switch(ChicagoWars.this.state) {
         case 0:
            // Loading bar: 5 px per paint over a 105 px track, so paint 21 fills it (21 × 5 = 105)
            // and moves on to the intro.
            g.drawImage(ChicagoWars.this.loadingImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2, 3);
            g.setColor(255, 0, 0);
            g.fillRect(10, 100, 105, 8);
            g.setColor(0, 0, 0);
            g.fillRect(10, 100, ChicagoWars.this.stateTimer * 5, 8);
            if (ChicagoWars.this.stateTimer > 20) {
               ChicagoWars.this.state = 1;
               ChicagoWars.this.stateTimer = 0;
               ChicagoWars.this.introReady = 0;
               return;
            }
            break;
         case 1:
            // blinkCounter cycles 2..9 after its first pass, so the joystick hint hides only when
            // it is 5, one paint in eight.
            g.drawImage(ChicagoWars.this.introImage, 0, 0, 20);
            g.setColor(0);
            g.fillRect(2, 109, ChicagoWars.this.screenWidth - 4, 10);
            if (ChicagoWars.this.blinkCounter % 5 != 0) {
               g.drawImage(ChicagoWars.this.joystickImage, 12, 110, 20);
            }

            ++ChicagoWars.this.blinkCounter;
            if (ChicagoWars.this.blinkCounter >= 10) {
               ChicagoWars.this.blinkCounter = 2;
            }

            // introReady 5 lets the next select leave the intro. Clearing selectPressed on each
            // intro paint drops a select pressed before this paint and also ends the startup value
            // 5.
            ChicagoWars.this.introReady = 5;
            ChicagoWars.this.selectPressed = 0;
            return;
         case 2:
            // Seven button frames 16 px apart from y 15, with the highlighted row overdrawn by
            // buttonImage. Each label is drawn twice, black one pixel right and down and then
            // white, for a shadow.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            xPos = (this.getWidth() - ChicagoWars.this.buttonOverImage.getWidth()) / 2;
            yPos = 15;

            for(int i = 0; i < 7; ++i) {
               g.drawImage(ChicagoWars.this.buttonOverImage, xPos, yPos, 20);
               yPos += 16;
            }

            g.setColor(0);
            g.setFont(Font.getFont(0, 1, 8));
            if (ChicagoWars.this.menuIndex == 1 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 15, 20);
            } else if (ChicagoWars.this.menuIndex == 2 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 31, 20);
            } else if (ChicagoWars.this.menuIndex == 3 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 47, 20);
            } else if (ChicagoWars.this.menuIndex == 4 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 63, 20);
            } else if (ChicagoWars.this.menuIndex == 5 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 79, 20);
            } else if (ChicagoWars.this.menuIndex == 6 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 95, 20);
            } else if (ChicagoWars.this.menuIndex == 7 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 111, 20);
            }

            // Row 1 reads Play Again when menuActive is 1 and Start Game otherwise. It is not
            // drawn while menuPainted is 1.
            if (ChicagoWars.this.menuPainted != 1 && ChicagoWars.this.menuActive == 1) {
               if (ChicagoWars.this.menuIndex == 1) {
                  g.setColor(0);
                  g.drawString(ChicagoWars.this.menuLabels[0], ChicagoWars.this.screenWidth / 2 + 1, 20, 17);
                  g.setColor(16777215);
                  g.drawString(ChicagoWars.this.menuLabels[0], ChicagoWars.this.screenWidth / 2, 19, 17);
               } else {
                  g.setColor(0);
                  g.drawString(ChicagoWars.this.menuLabels[0], ChicagoWars.this.screenWidth / 2 + 1, 20, 17);
                  g.setColor(16777215);
                  g.drawString(ChicagoWars.this.menuLabels[0], ChicagoWars.this.screenWidth / 2, 19, 17);
               }
            } else if (ChicagoWars.this.menuPainted != 1 && ChicagoWars.this.menuActive != 1) {
               if (ChicagoWars.this.menuIndex == 1) {
                  g.setColor(0);
                  g.drawString(ChicagoWars.this.menuLabels[1], ChicagoWars.this.screenWidth / 2 + 1, 20, 17);
                  g.setColor(16777215);
                  g.drawString(ChicagoWars.this.menuLabels[1], ChicagoWars.this.screenWidth / 2, 19, 17);
               } else {
                  g.setColor(0);
                  g.drawString(ChicagoWars.this.menuLabels[1], ChicagoWars.this.screenWidth / 2 + 1, 20, 17);
                  g.setColor(16777215);
                  g.drawString(ChicagoWars.this.menuLabels[1], ChicagoWars.this.screenWidth / 2, 19, 17);
               }
            }

            if (ChicagoWars.this.menuIndex == 2) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[2], ChicagoWars.this.screenWidth / 2 + 1, 36, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[2], ChicagoWars.this.screenWidth / 2, 35, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[2], ChicagoWars.this.screenWidth / 2 + 1, 36, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[2], ChicagoWars.this.screenWidth / 2, 35, 17);
            }

            // Row 4 shows the label for the current soundToggle value.
            if (ChicagoWars.this.menuIndex == 4) {
               g.setColor(0);
               if (ChicagoWars.this.soundToggle == 0) {
                  g.drawString(ChicagoWars.this.menuLabels[3], ChicagoWars.this.screenWidth / 2 + 1, 68, 17);
               } else {
                  g.drawString(ChicagoWars.this.menuLabels[4], ChicagoWars.this.screenWidth / 2 + 1, 68, 17);
               }

               g.setColor(16777215);
               if (ChicagoWars.this.soundToggle == 0) {
                  g.drawString(ChicagoWars.this.menuLabels[3], ChicagoWars.this.screenWidth / 2, 67, 17);
               } else {
                  g.drawString(ChicagoWars.this.menuLabels[4], ChicagoWars.this.screenWidth / 2, 67, 17);
               }
            } else {
               g.setColor(0);
               if (ChicagoWars.this.soundToggle == 0) {
                  g.drawString(ChicagoWars.this.menuLabels[3], ChicagoWars.this.screenWidth / 2 + 1, 68, 17);
               } else {
                  g.drawString(ChicagoWars.this.menuLabels[4], ChicagoWars.this.screenWidth / 2 + 1, 68, 17);
               }

               g.setColor(16777215);
               if (ChicagoWars.this.soundToggle == 0) {
                  g.drawString(ChicagoWars.this.menuLabels[3], ChicagoWars.this.screenWidth / 2, 67, 17);
               } else {
                  g.drawString(ChicagoWars.this.menuLabels[4], ChicagoWars.this.screenWidth / 2, 67, 17);
               }
            }

            if (ChicagoWars.this.menuIndex == 3) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2 + 1, 52, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2, 51, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2 + 1, 52, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2, 51, 17);
            }

            if (ChicagoWars.this.menuIndex == 5) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2 + 1, 84, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2, 83, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2 + 1, 84, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2, 83, 17);
            }

            if (ChicagoWars.this.menuIndex == 6) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[7], ChicagoWars.this.screenWidth / 2 + 1, 100, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[7], ChicagoWars.this.screenWidth / 2, 99, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[7], ChicagoWars.this.screenWidth / 2 + 1, 100, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[7], ChicagoWars.this.screenWidth / 2, 99, 17);
            }

            if (ChicagoWars.this.menuIndex == 7) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[12], ChicagoWars.this.screenWidth / 2 + 1, 116, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[12], ChicagoWars.this.screenWidth / 2, 115, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[12], ChicagoWars.this.screenWidth / 2 + 1, 116, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[12], ChicagoWars.this.screenWidth / 2, 115, 17);
            }

            return;
         case 3:
            // Instructions: introText paged at 20 characters per line from y 30, with pages ending
            // at y 120. The first page shows one rotated arrow, the last shows the other arrow
            // plus the joystick image, and middle pages show both arrows.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0);
            g.drawString(ChicagoWars.this.menuLabels[2], 65, 16, 17);
            g.setColor(16720384);
            g.drawString(ChicagoWars.this.menuLabels[2], ChicagoWars.this.screenWidth / 2, 15, 17);
            g.setColor(16777215);
            Font font = Font.getFont(64, 0, 8);
            g.setFont(font);
            this.pageDone = ChicagoWars.drawPagedText(ChicagoWars.this.introText, g, 20, 30, this.page, font, 120);
            if (this.page == 0) {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 20, 24, 270);
            } else if (this.pageDone) {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 14, 24, 90);
               g.drawImage(ChicagoWars.this.joystickImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight - 12, 17);
            } else {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 14, 24, 270);
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 22, 24, 90);
            }
            return;
         case 4:
            // Top-score table: a header at y 40, then five rows 13 px apart from y 52. The first
            // row uses a highlight colour, and slot 5 is not listed.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0);
            g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2 + 1, 16, 17);
            g.setColor(16720384);
            g.drawString(ChicagoWars.this.menuLabels[5], ChicagoWars.this.screenWidth / 2, 15, 17);
            g.setColor(16777215);
            g.drawRoundRect(10, 30, ChicagoWars.this.screenWidth - 20, ChicagoWars.this.screenHeight - 40, 30, 25);

            yPos = 52;
            g.drawString(ChicagoWars.this.menuLabels[8], 15, 40, 20);
            g.drawString(ChicagoWars.this.menuLabels[9], 45, 40, 20);
            g.drawString(ChicagoWars.this.menuLabels[10], 80, 40, 20);

            for(int row = 0; row < ChicagoWars.this.playerScores.length - 1; ++row) {
               g.drawLine(10, yPos - 3, ChicagoWars.this.screenWidth - 10, yPos - 3);
               if (row == 0) {
                  g.setColor(16759620);
               }

               g.drawString((new StringBuffer()).append(ChicagoWars.this.menuLabels[11]).append(row + 1).toString(), 20, yPos, 20);
               g.drawString((new StringBuffer()).append(ChicagoWars.this.menuLabels[11]).append(ChicagoWars.this.playerNames[row]).toString(), 50, yPos, 20);
               g.drawString((new StringBuffer()).append(ChicagoWars.this.menuLabels[11]).append(ChicagoWars.this.playerScores[row]).toString(), 90, yPos, 20);
               yPos += 13;
               g.setColor(16777215);
               g.setFont(Font.getFont(0, 0, 8));
            }
            return;
         case 5:
            // Notice shown before the online scorecard. A second select, with menuIndex still 5,
            // opens it, and soft key -7 goes back.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0);
            g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2 + 1, 18, 17);
            g.setColor(16720384);
            g.drawString(ChicagoWars.this.menuLabels[6], ChicagoWars.this.screenWidth / 2, 17, 17);
            g.setFont(ChicagoWars.this.smallFont);
            g.setColor(16777215);
            ChicagoWars.drawPagedText(ChicagoWars.this.helpTexts[0], g, 20, 35, 0, ChicagoWars.this.smallFont, 120);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString(ChicagoWars.this.menuLabels[13], this.getWidth() - 4, this.getHeight() - 12, 24);
            g.drawString(ChicagoWars.this.menuLabels[14], 2, this.getHeight() - 12, 20);
            return;
         case 6:
            // About page, paged like the instructions but with 110 as the bottom limit.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0);
            g.drawString(ChicagoWars.this.menuLabels[7], 65, 18, 17);
            g.setColor(16720384);
            g.drawString(ChicagoWars.this.menuLabels[7], ChicagoWars.this.screenWidth / 2, 17, 17);
            g.setColor(16777215);
            g.setFont(ChicagoWars.this.smallFont);
            this.pageDone = ChicagoWars.drawPagedText(ChicagoWars.this.helpTexts[1], g, 20, 35, this.page, ChicagoWars.this.smallFont, 110);
            if (this.page == 0) {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 20, 24, 270);
            } else if (this.pageDone) {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 14, 24, 90);
               g.drawImage(ChicagoWars.this.joystickImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight - 12, 17);
            } else {
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 14, 24, 270);
               bg.drawImage(ChicagoWars.this.arrowImage, ChicagoWars.this.screenWidth - 2, ChicagoWars.this.screenHeight - 22, 24, 90);
            }
            return;
         case 7:
            // destroyApp does nothing, so notifyDestroyed is what ends the MIDlet.
            ChicagoWars.this.destroyApp(false);
            ChicagoWars.this.notifyDestroyed();
            return;
         case 8:
            // Level list with three rows from y 30. Only missions up to unlockedLevel get the
            // white overlay on their label.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            xPos = (this.getWidth() - ChicagoWars.this.buttonOverImage.getWidth()) / 2;
            yPos = 30;

            for(int i = 0; i < 3; ++i) {
               g.drawImage(ChicagoWars.this.buttonOverImage, xPos, yPos, 20);
               yPos += 16;
            }

            if (ChicagoWars.this.menuIndex == 1 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 30, 20);
            } else if (ChicagoWars.this.menuIndex == 2 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 46, 20);
            } else if (ChicagoWars.this.menuIndex == 3 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 62, 20);
            }

            g.setFont(Font.getFont(0, 1, 8));
            g.setColor(0);
            g.drawString(ChicagoWars.this.menuLabels[15], ChicagoWars.this.screenWidth / 2 + 1, 35, 17);
            g.setColor(16777215);
            g.drawString(ChicagoWars.this.menuLabels[15], ChicagoWars.this.screenWidth / 2, 34, 17);
            // Levels above unlockedLevel are drawn in black only, without the white overlay.
            if (ChicagoWars.this.unlockedLevel >= 2) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[16], ChicagoWars.this.screenWidth / 2 + 1, 51, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[16], ChicagoWars.this.screenWidth / 2, 50, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[17], ChicagoWars.this.screenWidth / 2 + 1, 51, 17);
            }

            if (ChicagoWars.this.unlockedLevel == 3) {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[18], ChicagoWars.this.screenWidth / 2 + 1, 67, 17);
               g.setColor(16777215);
               g.drawString(ChicagoWars.this.menuLabels[18], ChicagoWars.this.screenWidth / 2, 66, 17);
            } else {
               g.setColor(0);
               g.drawString(ChicagoWars.this.menuLabels[18], ChicagoWars.this.screenWidth / 2 + 1, 67, 17);
            }

            g.setColor(16777215);
            g.drawString(ChicagoWars.this.menuLabels[13], ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight - 13, 24);
            return;
         case 10:
            // Starting after a game has been left: menuActive 1 triggers the reset, and dropping
            // it to 0 keeps a later Continue from resetting again.
            if (ChicagoWars.this.menuActive == 1) {
               ChicagoWars.this.menuActive = 0;
               ChicagoWars.this.resetGame();
               ChicagoWars.this.initGameState();
            }

            // Clearing framesDrawn gives the switch to GameCanvas the five-frame grace that
            // GameCanvas.tick checks.
            ChicagoWars.this.framesDrawn = 0;
            ChicagoWars.this.paused = false;
            ChicagoWars.this.display.setCurrent(ChicagoWars.this.gameCanvas);
            ChicagoWars.this.paused = false;
            return;
         case 13:
            // Submit prompt after a game. Yes is drawn bottom-left and No bottom-right, matching
            // keyPressed's -6 and -7 handling in state 13.
            g.setColor(0);
            ChicagoWars.this.menuActive = 1;
            ChicagoWars.this.menuPainted = 0;
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            g.setFont(ChicagoWars.this.smallFont);
            ChicagoWars.drawWrappedText(ChicagoWars.this.helpTexts[2], 10, 19, g, ChicagoWars.this.smallFont);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString("Yes", 5, this.getHeight() - 10, 20);
            g.drawString("No", this.getWidth() - 15, this.getHeight() - 10, 20);
            return;
         case 15:
            // In-game menu rows Continue, New Game, Main Menu and Exit, which are menuIndex 1..4
            // in tick.
            g.drawImage(ChicagoWars.this.menuBackground, 0, 0, 20);
            xPos = (this.getWidth() - ChicagoWars.this.buttonOverImage.getWidth()) / 2;
            yPos = 30;

            for(int i = 0; i < 4; ++i) {
               g.drawImage(ChicagoWars.this.buttonOverImage, xPos, yPos, 20);
               yPos += 16;
            }

            g.setColor(0);
            g.setFont(Font.getFont(0, 1, 8));
            if (ChicagoWars.this.menuIndex == 1 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 30, 20);
            } else if (ChicagoWars.this.menuIndex == 2 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 46, 20);
            } else if (ChicagoWars.this.menuIndex == 3 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 62, 20);
            } else if (ChicagoWars.this.menuIndex == 4 && ChicagoWars.this.menuMode == 2) {
               g.drawImage(ChicagoWars.this.buttonImage, xPos, 78, 20);
            }

            g.setColor(0);
            g.drawString("Continue", ChicagoWars.this.screenWidth / 2 + 1, 35, 17);
            g.setColor(16777215);
            g.drawString("Continue", ChicagoWars.this.screenWidth / 2, 34, 17);
            g.setColor(0);
            g.drawString("New Game", ChicagoWars.this.screenWidth / 2 + 1, 51, 17);
            g.setColor(16777215);
            g.drawString("New Game", ChicagoWars.this.screenWidth / 2, 50, 17);
            g.setColor(0);
            g.drawString("Main Menu", ChicagoWars.this.screenWidth / 2 + 1, 67, 17);
            g.setColor(16777215);
            g.drawString("Main Menu", ChicagoWars.this.screenWidth / 2, 66, 17);
            g.setColor(0);
            g.drawString("Exit", ChicagoWars.this.screenWidth / 2 + 1, 83, 17);
            g.setColor(16777215);
            g.drawString("Exit", ChicagoWars.this.screenWidth / 2, 82, 17);
            return;
         case 17:
            g.fillRect(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
            break;
         default:
            break;
         }
      }

      /**
       * Mostly records intent as flags for tick. On the submit prompt (state 13) select and the
       * soft keys act at once, since tick has no branch for that state.
       */
      public void keyPressed(int keyCode) {
         switch(keyCode) {
         // -2 steps down and -1 steps up, matching how tick reads downPressed and upPressed. Both
         // work only while menuMode is 2.
         case -2:
            if (ChicagoWars.this.downPressed == 0 && ChicagoWars.this.menuMode == 2) {
               ChicagoWars.this.downPressed = 1;
               return;
            }
            break;
         case -1:
            if (ChicagoWars.this.upPressed == 0 && ChicagoWars.this.menuMode == 2) {
               ChicagoWars.this.upPressed = 1;
               return;
            }
            break;
         case 2:
            return;
         case 5:
            return;
         case KEY_NUM5:
            // Select, unless a select is still pending. In states above 2, except 13 and 15, it
            // also sets menuMode to 2.
            if (ChicagoWars.this.selectPressed == 0) {
               if (ChicagoWars.this.selectPressed == 0 && ChicagoWars.this.state != 13) {
                  ChicagoWars.this.selectPressed = 1;
               }

               if (ChicagoWars.this.state > 2 && ChicagoWars.this.state != 15 && ChicagoWars.this.state != 13) {
                  ChicagoWars.this.menuMode = 2;
                  return;
               }

               if (ChicagoWars.this.state == 13) {
                  ChicagoWars.this.menuPainted = 0;
                  ChicagoWars.this.menuActive = 1;
                  // populateFields refills the three text fields from the save before the form is
                  // shown.
                  ChicagoWars.this.nameEntryForm.populateFields();
                  ChicagoWars.this.display.setCurrent(ChicagoWars.this.nameEntryForm);
                  // submitting true makes the form's OK continue to score submission.
                  ChicagoWars.this.submitting = true;
                  return;
               }
            }
            break;
         default:
            System.out.println(keyCode);
            // -6 works as select, and on the submit prompt as Yes. buildSaveString writes the
            // reached level into the save, and populateFields then reads unlockedLevel back from
            // it.
            if (keyCode == -6) {
               if (ChicagoWars.this.selectPressed == 0 && ChicagoWars.this.state != 13) {
                  ChicagoWars.this.selectPressed = 1;
               }

               if (ChicagoWars.this.state == 13) {
                  ChicagoWars.this.menuPainted = 0;
                  ChicagoWars.this.menuActive = 1;
                  ChicagoWars.this.nameEntryForm.buildSaveString();
                  ChicagoWars.this.nameEntryForm.populateFields();
                  ChicagoWars.this.submitting = true;
                  // The game images are dropped and the menu set loaded while the form is in
                  // front, so the menu canvas has its images on return.
                  ChicagoWars.this.loadLevelAssets(false, 1);
                  ChicagoWars.this.loadMenuAssets(true, 3);
                  ChicagoWars.this.display.setCurrent(ChicagoWars.this.nameEntryForm);
                  return;
               }
               break;
            }

            // -7 goes back to the main menu from the notice (5), about (6) and level list (8)
            // screens, acts as No on the prompt (13), and is ignored elsewhere.
            if (keyCode == -7) {
               if (ChicagoWars.this.state != 6 && ChicagoWars.this.state != 5) {
                  if (ChicagoWars.this.state == 13) {
                     // Declining still opens the name form; with submitting false its OK returns
                     // to the menu without submitting. The score is put into slot 5 for the table.
                     ChicagoWars.this.submitting = false;
                     ChicagoWars.this.playerScores[5] = ChicagoWars.this.score;
                     ChicagoWars.this.menuPainted = 0;
                     ChicagoWars.this.menuActive = 1;
                     ChicagoWars.this.nameEntryForm.buildSaveString();
                     ChicagoWars.this.nameEntryForm.populateFields();
                     ChicagoWars.this.state = 2;
                     ChicagoWars.this.loadLevelAssets(false, 1);
                     ChicagoWars.this.loadMenuAssets(true, 3);
                     ChicagoWars.this.display.setCurrent(ChicagoWars.this.nameEntryForm);
                     return;
                  }

                  if (ChicagoWars.this.state != 8) {
                     break;
                  }
               }

               ChicagoWars.this.state = 2;
            }
            break;
         }
      }
   }

   /**
    * Play screen. tick advances the world on the timer thread, paint copies the frame that
    * drawScene builds, and keyPressed changes lanes, fires, pauses and leaves the end screens.
    */
   final class GameCanvas extends FullCanvas {
      /**
       * Ticks the near-hit sprite has shown; hitEffect ends when it reaches 20.
       */
      protected int hitTimer = 0;
      /**
       * Position of the key-controlled car during the level-clear drive-off. targetY -10 marks the
       * climb as finished.
       */
      int targetX;
      int targetY;
      /**
       * Blast stage: advanced every 5 frames in phases 1 and 2 and held at 4. drawScene shows
       * carBlasts[explodeStep - 1] below 4 and the result panel at 4.
       */
      int explodeStep;
      /**
       * Level-clear stage: 0 while the strip narrows, 1..3 while the car climbs with
       * playerCars[0..2], and -1 while the strip reopens behind the win panel.
       */
      int endPhase;
      /**
       * Ticks since an end phase began, capped at 30. KEY_NUM5 leaves an end screen only once it
       * is above 25.
       */
      int exitDelay;
      /**
       * y of the scrolling text on the end panels.
       */
      int textY;
      /**
       * Left edge and width of the phase-2 clip strip, with clipWidth = screenWidth - 2 × slideX.
       * slideX 38 leaves a strip 52 px wide.
       */
      int slideX;
      int clipWidth;
      /**
       * Set when the target car's blast reaches its last stage, so that blast is not drawn again.
       */
      boolean exploded;
      /**
       * Score line for the end panels, rebuilt whenever play ends.
       */
      String scoreText = "score: 0";
      /**
       * Off-screen frame that drawScene draws into; paint only copies it.
       */
      public Image buffer;

      GameCanvas() {
         // random lives on the outer object because tick reads it there.
         ChicagoWars.this.random = new Random();
         this.buffer = Image.createImage(this.getWidth(), this.getHeight());
      }

      /**
       * The play update runs only while unpaused and in phase 0. The phase 1 and phase 2 blocks
       * run later in the same tick, so a phase change is animated before the next repaint.
       */
      public void tick() {
         ChicagoWars.this.frameCounter++;
         if(ChicagoWars.this.frameCounter > 10000) {
            ChicagoWars.this.frameCounter = 0;
         }

         // framesDrawn reaches 5 only after five frames have been drawn since entering the game. So
         // the canvas is not auto-paused while the switch to it is still pending.
         if(!this.isShown() && ChicagoWars.this.framesDrawn == 5) {
            ChicagoWars.this.paused = true;
            this.repaint();
         } else if(!ChicagoWars.this.paused && ChicagoWars.this.phase < 1) {
            // Lane drift and frame pacing run only while spawns are allowed.
            if(ChicagoWars.this.spawnBlocked == 0 && ChicagoWars.this.speed > 0 && ChicagoWars.this.phase == 0) {
               int roll = ChicagoWars.this.random.nextInt();
               // roll must be positive, even and a multiple of 3, about one draw in twelve, and
               // only on a spawn tick. The target car then moves one lane toward a lane with no
               // active oncoming car; from the centre it tries the left first.
               if(Math.abs(roll % 2) == 0 && roll % 3 == 0 && ChicagoWars.this.spawnTimer == 0 && roll > 0) {
                  if(ChicagoWars.this.bossLane == 1 && ChicagoWars.this.centerCarActive == 0) {
                     ++ChicagoWars.this.bossLane;
                  } else if(ChicagoWars.this.bossLane == 2) {
                     if(roll >= 0) {
                        if(ChicagoWars.this.leftCarActive != 0) {
                           if(ChicagoWars.this.rightCarActive == 0) {
                              ++ChicagoWars.this.bossLane;
                           }
                        } else {
                           --ChicagoWars.this.bossLane;
                        }
                     }
                  } else if(ChicagoWars.this.bossLane == 3 && ChicagoWars.this.centerCarActive == 0) {
                     --ChicagoWars.this.bossLane;
                  }
               }

               ++ChicagoWars.this.stepCounter;
               ChicagoWars.this.stepInterval = ChicagoWars.this.speed + 2 - ChicagoWars.this.speed;
               if(ChicagoWars.this.stepCounter % ChicagoWars.this.stepInterval == 0) {
                  ++ChicagoWars.this.bgFrame;
                  if(ChicagoWars.this.bgFrame == 3) {
                     ChicagoWars.this.bgFrame = 0;
                  }

                  ++ChicagoWars.this.wheelFrame;
                  if(ChicagoWars.this.wheelFrame == 3) {
                     ChicagoWars.this.wheelFrame = 0;
                  }

                  ++ChicagoWars.this.altFrame;
                  if(ChicagoWars.this.altFrame == 2) {
                     ChicagoWars.this.altFrame = 0;
                  }
               }

               // Spawn period from speed: 14 ticks at 6 and above, 11 at 4..5, 8 at 1..3.
               if(ChicagoWars.this.speed >= 6) {
                  ChicagoWars.this.spawnLimit = 14;
               } else if(ChicagoWars.this.speed >= 4 && ChicagoWars.this.speed < 6) {
                  ChicagoWars.this.spawnLimit = 11;
               } else if(ChicagoWars.this.speed >= 1 && ChicagoWars.this.speed < 4) {
                  ChicagoWars.this.spawnLimit = 8;
               }
            }

            // One attempt in the rolled lane. A lane with a car still moving sets spawnTimer to
            // -1, which the increment below turns back into 0, so a new lane is rolled on the next
            // tick. During warmup spawnTimer stays at -1 from initGameState, so the first attempt
            // comes on tick 15.
            if(ChicagoWars.this.spawnTimer == 0) {
               ChicagoWars.this.spawnRoll = Math.abs(ChicagoWars.this.random.nextInt() % 3);
               ++ChicagoWars.this.spawnRoll;
               if(ChicagoWars.this.spawnRoll == 1 && ChicagoWars.this.leftLocked != 1 && !ChicagoWars.this.helpShown) {
                  if(ChicagoWars.this.leftCarActive == 0) {
                     ChicagoWars.this.leftCarActive = 1;
                     ChicagoWars.this.leftCarIndex = 0;
                     ChicagoWars.this.leftCarFrame = 0;
                  } else if(ChicagoWars.this.leftCarActive == 1) {
                     ChicagoWars.this.spawnTimer = -1;
                  }
               } else if(ChicagoWars.this.spawnRoll == 2 && ChicagoWars.this.centerLocked != 1 && !ChicagoWars.this.helpShown) {
                  if(ChicagoWars.this.centerCarActive == 0) {
                     ChicagoWars.this.centerCarActive = 1;
                     ChicagoWars.this.centerCarIndex = 0;
                     ChicagoWars.this.centerCarFrame = 0;
                  } else if(ChicagoWars.this.centerCarActive == 1) {
                     ChicagoWars.this.spawnTimer = -1;
                  }
               } else if(ChicagoWars.this.spawnRoll == 3 && ChicagoWars.this.rightLocked != 1 && !ChicagoWars.this.helpShown) {
                  if(ChicagoWars.this.rightCarActive == 0) {
                     ChicagoWars.this.rightCarActive = 1;
                     ChicagoWars.this.rightCarIndex = 0;
                     ChicagoWars.this.rightCarFrame = 0;
                  } else if(ChicagoWars.this.rightCarActive == 1) {
                     ChicagoWars.this.spawnTimer = -1;
                  }
               }
            }

            if(ChicagoWars.this.phase == 0 && ChicagoWars.this.spawnBlocked == 0 && ChicagoWars.this.speed == 0) {
               ChicagoWars.this.spawnBlocked = 1;
            }

            if(ChicagoWars.this.warmup < 13) {
               ++ChicagoWars.this.warmup;
            } else if(ChicagoWars.this.warmup >= 13) {
               ++ChicagoWars.this.spawnTimer;
            }

            // With speed 7 the wrap is at 14, so attempts come every 14 ticks, about 1.05 s at 75
            // ms.
            if(ChicagoWars.this.spawnTimer >= ChicagoWars.this.spawnLimit && ChicagoWars.this.phase == 0 && ChicagoWars.this.spawnBlocked == 0 && ChicagoWars.this.speed > 0) {
               ChicagoWars.this.spawnTimer = 0;
            }

            // Return fire. After 41 ticks with no bullet in flight, the target car fires. The
            // bullet is drawn at bulletX, bulletY. bulletX is 30, 63 or 83 depending on the target
            // car's lane.
            if(ChicagoWars.this.hitFlag == 0) {
               ++ChicagoWars.this.approachTimer;
               if(ChicagoWars.this.approachTimer > 40) {
                  ChicagoWars.this.hitFlag = 1;
                  ChicagoWars.this.warningTimer = 0;
                  ChicagoWars.this.approachTimer = 0;
               }

               if(ChicagoWars.this.bossLane == 1) {
                  ChicagoWars.this.bulletX = 30;
               } else if(ChicagoWars.this.bossLane == 2) {
                  ChicagoWars.this.bulletX = 63;
               } else if(ChicagoWars.this.bossLane == 3) {
                  ChicagoWars.this.bulletX = 83;
               }
            }

            // Bullet flight: 5 px per tick on level 1 and 7 px per tick after that; in lane 3 the
            // bullet also drifts 2 px right per tick. Every flying tick clears hitEffect, so a new
            // shot cuts short the previous near-hit sprite.
            if(ChicagoWars.this.hitFlag == 1) {
               ++ChicagoWars.this.warningTimer;
               if(ChicagoWars.this.level == 1) {
                  ChicagoWars.this.bulletY += 5;
               }

               if(ChicagoWars.this.level > 1) {
                  ChicagoWars.this.bulletY += 7;
               }

               ChicagoWars.this.hitEffect = 0;
               this.hitTimer = 0;
               if(ChicagoWars.this.bossLane == 3) {
                  ChicagoWars.this.bulletX += 2;
               }
            }

            // A hit needs the key-controlled car in the target car's lane and the bullet within
            // playerY..playerY+20 (96..116 after initGameState). On level 1 a bullet starting at 35
            // first enters that band on its 13th tick, at y 100.
            if(this.isPlayerHit(ChicagoWars.this.bulletY)) {
               ChicagoWars.this.hitFlag = 0;
               // bulletX is recomputed from bossLane on every tick with hitFlag 0, so the x set
               // here lasts only until the next tick.
               ChicagoWars.this.bulletY = 35;
               if(ChicagoWars.this.bossLane == 1) {
                  ChicagoWars.this.bulletX = 30;
               } else if(ChicagoWars.this.bossLane == 2) {
                  ChicagoWars.this.bulletX = 78;
               } else if(ChicagoWars.this.bossLane == 3) {
                  ChicagoWars.this.bulletX = 83;
               }

               --ChicagoWars.this.lives;
               ChicagoWars.this.hitEffect = 1;
               ChicagoWars.this.approachTimer = 0;
               // Losing the last life starts the game-over phase with the current score.
               if(ChicagoWars.this.lives < 1) {
                  ChicagoWars.this.phase = 1;
                  ChicagoWars.this.hitFlag = 0;
                  this.scoreText = (new StringBuffer()).append("score: ").append(ChicagoWars.this.score).toString();
               }
            }

            if(ChicagoWars.this.hitEffect == 1) {
               ++this.hitTimer;
               // 20 ticks is 1.5 s at 75 ms.
               if(this.hitTimer >= 20) {
                  ChicagoWars.this.hitEffect = 0;
                  this.hitTimer = 0;
               }
            }

            // A missed bullet is reset once it leaves the screen: on level 1 past y 250 (44 ticks
            // from 35 at 5 px), on later levels past y 150 (17 ticks at 7 px). approachTimer 10
            // makes the next shot come after 31 ticks instead of 41.
            if(ChicagoWars.this.level == 1) {
               if(ChicagoWars.this.bulletY > 250) {
                  ChicagoWars.this.bulletY = 35;
                  ChicagoWars.this.hitFlag = 0;
                  ChicagoWars.this.approachTimer = 10;
                  if(ChicagoWars.this.bossLane == 1) {
                     ChicagoWars.this.bulletX = 30;
                  } else if(ChicagoWars.this.bossLane == 2) {
                     ChicagoWars.this.bulletX = 63;
                  } else if(ChicagoWars.this.bossLane == 3) {
                     ChicagoWars.this.bulletX = 83;
                  }
               }
            } else if(ChicagoWars.this.bulletY > 150) {
               ChicagoWars.this.bulletY = 35;
               ChicagoWars.this.hitFlag = 0;
               ChicagoWars.this.approachTimer = 10;
               if(ChicagoWars.this.bossLane == 1) {
                  ChicagoWars.this.bulletX = 30;
               } else if(ChicagoWars.this.bossLane == 2) {
                  ChicagoWars.this.bulletX = 63;
               } else if(ChicagoWars.this.bossLane == 3) {
                  ChicagoWars.this.bulletX = 83;
               }
            }

            // An oncoming car advances only while the target car is in another lane. A car that
            // shares the target's lane holds its step and is not drawn.
            if(ChicagoWars.this.centerCarActive == 1 && ChicagoWars.this.bossLane != 2) {
               ++ChicagoWars.this.centerCarIndex;
               // Centre-car sprite by step: 6..8 frame 1, 9..13 frame 2, 14..19 frame 3.
               if(ChicagoWars.this.centerCarIndex > 5 && ChicagoWars.this.centerCarIndex < 9) {
                  ChicagoWars.this.centerCarFrame = 1;
               } else if(ChicagoWars.this.centerCarIndex >= 9 && ChicagoWars.this.centerCarIndex < 14) {
                  ChicagoWars.this.centerCarFrame = 2;
               } else if(ChicagoWars.this.centerCarIndex >= 14 && ChicagoWars.this.centerCarIndex < 20) {
                  ChicagoWars.this.centerCarFrame = 3;
               }

               // Collision window: steps 11..19 of 23 (length - 13 < index < length - 3), about y
               // 79..114 on the centre track, with the key-controlled car in the same lane. Active
               // 2 stops the car where it hit, and spawnBlocked stops lane changes.
               if(ChicagoWars.this.centerCarIndex > ChicagoWars.this.centerCarTrackX.length - 13 && ChicagoWars.this.centerCarIndex < ChicagoWars.this.centerCarTrackX.length - 3 && ChicagoWars.this.playerLane == 2) {
                  ChicagoWars.this.phase = 1;
                  this.scoreText = (new StringBuffer()).append("score: ").append(ChicagoWars.this.score).toString();
                  ChicagoWars.this.hitFlag = 0;
                  ChicagoWars.this.centerCarActive = 2;
                  ChicagoWars.this.spawnBlocked = 1;
               }

               // Step 23 is one past the last entry and frees the lane. drawScene checks the index
               // before reading the track, so it never reads that far.
               if(ChicagoWars.this.centerCarIndex == ChicagoWars.this.centerCarTrackX.length) {
                  ChicagoWars.this.centerCarIndex = 0;
                  ChicagoWars.this.centerCarFrame = 0;
                  ChicagoWars.this.centerCarActive = 0;
               }
            }

            if(ChicagoWars.this.centerShot >= 1) {
               if(ChicagoWars.this.centerShot >= 1) {
                  // The centre shot rises 9 px per tick from y 98 at x 62, so it enters
                  // isBossHit's box (y at most 59) on its 5th tick. Each hit scores 3.
                  ChicagoWars.this.shotY -= 9;
               }

               if(ChicagoWars.this.bossLane == 2) {
                  // Only the centre shot is tested against a box; the side shots score by reaching
                  // a height.
                  if(this.isBossHit(ChicagoWars.this.shotX, ChicagoWars.this.shotY)) {
                     ChicagoWars.this.bossHit = 1;
                     --ChicagoWars.this.enemiesLeft;
                     ChicagoWars.this.score += 3;
                     ChicagoWars.this.shotY = 98;
                     ChicagoWars.this.centerShot = 0;
                  }
               } else if(ChicagoWars.this.shotY < 80) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.centerShot = 0;
               }
            }

            // Left-lane car, same rules with frames 6..8, 9..14 and 15..18; frame 3 then stays
            // until the car leaves.
            if(ChicagoWars.this.leftCarActive == 1 && ChicagoWars.this.bossLane != 1) {
               ++ChicagoWars.this.leftCarIndex;
               if(ChicagoWars.this.leftCarIndex > 5 && ChicagoWars.this.leftCarIndex < 9) {
                  ChicagoWars.this.leftCarFrame = 1;
               } else if(ChicagoWars.this.leftCarIndex >= 9 && ChicagoWars.this.leftCarIndex < 15) {
                  ChicagoWars.this.leftCarFrame = 2;
               } else if(ChicagoWars.this.leftCarIndex >= 15 && ChicagoWars.this.leftCarIndex < 19) {
                  ChicagoWars.this.leftCarFrame = 3;
               }

               if(ChicagoWars.this.leftCarIndex > ChicagoWars.this.leftCarTrackX.length - 13 && ChicagoWars.this.leftCarIndex < ChicagoWars.this.leftCarTrackX.length - 3 && ChicagoWars.this.playerLane == 1) {
                  ChicagoWars.this.phase = 1;
                  this.scoreText = (new StringBuffer()).append("score: ").append(ChicagoWars.this.score).toString();
                  ChicagoWars.this.leftCarActive = 2;
                  ChicagoWars.this.hitFlag = 0;
                  ChicagoWars.this.spawnBlocked = 1;
               }

               if(ChicagoWars.this.leftCarIndex == ChicagoWars.this.leftCarTrackX.length) {
                  ChicagoWars.this.leftCarIndex = 0;
                  ChicagoWars.this.leftCarFrame = 0;
                  ChicagoWars.this.leftCarActive = 0;
               }
            }

            // The left shot climbs 7 px and moves 2 px right per tick. From y 98 it reaches y 28
            // on its 10th tick, and then it scores only if the target car is still in lane 1.
            if(ChicagoWars.this.leftShot >= 1) {
               ChicagoWars.this.shotX += 2;
               ChicagoWars.this.shotY -= 7;
               if(ChicagoWars.this.shotY <= 30 && ChicagoWars.this.leftShot == 1) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.shotX = 26;
                  ChicagoWars.this.leftShot = 0;
                  if(ChicagoWars.this.bossLane == 1) {
                     ChicagoWars.this.bossHit = 1;
                     --ChicagoWars.this.enemiesLeft;
                     ChicagoWars.this.score += 3;
                  }
               }
            }

            // Right-lane car, same rules as the left lane.
            if(ChicagoWars.this.rightCarActive == 1 && ChicagoWars.this.bossLane != 3) {
               ++ChicagoWars.this.rightCarIndex;
               if(ChicagoWars.this.rightCarIndex > 5 && ChicagoWars.this.rightCarIndex < 9) {
                  ChicagoWars.this.rightCarFrame = 1;
               } else if(ChicagoWars.this.rightCarIndex >= 9 && ChicagoWars.this.rightCarIndex < 15) {
                  ChicagoWars.this.rightCarFrame = 2;
               } else if(ChicagoWars.this.rightCarIndex >= 15 && ChicagoWars.this.rightCarIndex < 19) {
                  ChicagoWars.this.rightCarFrame = 3;
               }

               if(ChicagoWars.this.rightCarIndex > ChicagoWars.this.rightCarTrackX.length - 13 && ChicagoWars.this.rightCarIndex < ChicagoWars.this.rightCarTrackX.length - 3 && ChicagoWars.this.playerLane == 3) {
                  ChicagoWars.this.phase = 1;
                  this.scoreText = (new StringBuffer()).append("score: ").append(ChicagoWars.this.score).toString();
                  ChicagoWars.this.rightCarActive = 2;
                  ChicagoWars.this.spawnBlocked = 1;
                  ChicagoWars.this.hitFlag = 0;
               }
            }

            // Checked even when the right car is inactive; the index reaches 23 only after an
            // active car has run its whole track.
            if(ChicagoWars.this.rightCarIndex == ChicagoWars.this.rightCarTrackX.length) {
               ChicagoWars.this.rightCarIndex = 0;
               ChicagoWars.this.rightCarFrame = 0;
               ChicagoWars.this.rightCarActive = 0;
            }

            // The right shot climbs 7 px and moves 3 px left per tick. From (100, 98) it passes
            // below 38 on its 9th tick, at (73, 35).
            if(ChicagoWars.this.rightShot == 1) {
               if(ChicagoWars.this.rightShot == 1) {
                  ChicagoWars.this.shotX -= 3;
                  ChicagoWars.this.shotY -= 7;
               }

               if(ChicagoWars.this.shotY < 38 && ChicagoWars.this.rightShot == 1) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.shotX = 135;
                  ChicagoWars.this.rightShot = 0;
                  if(ChicagoWars.this.bossLane == 3) {
                     ChicagoWars.this.bossHit = 1;
                     --ChicagoWars.this.enemiesLeft;
                     ChicagoWars.this.score += 3;
                  }
               }
            }

            // Any shot that has climbed above y 30 is put back at the car.
            if(ChicagoWars.this.shotY < 30) {
               ChicagoWars.this.shotY = 98;
            }

            // Level cleared. Setting enemiesLeft to -1 keeps this from running twice. The bonus is
            // 100 × level when no life was lost (lives still 4), plus 5 per remaining life. A
            // flawless level 1 adds 120 to the 120 earned by its 40 hits. Then the next mission
            // is the level.
            if(ChicagoWars.this.enemiesLeft == 0) {
               ChicagoWars.this.phase = 2;
               this.textY = 100;
               ChicagoWars.this.enemiesLeft = -1;
               ChicagoWars.this.hitFlag = 0;
               ChicagoWars.this.leftCarActive = 0;
               ChicagoWars.this.centerCarActive = 0;
               ChicagoWars.this.rightCarActive = 0;
               if(ChicagoWars.this.lives == 4) {
                  ChicagoWars.this.score += 100 * ChicagoWars.this.level;
               }

               // For example, level 2 cleared with 3 lives earns no 200 bonus, only 15.
               ChicagoWars.this.score += 5 * ChicagoWars.this.lives;
               ++ChicagoWars.this.level;
               this.scoreText = (new StringBuffer()).append("score: ").append(ChicagoWars.this.score).toString();
            }

            // During the briefing, phase stays 0 and playerLane -1 matches no lane. No crash or
            // return-fire hit can end the game while the text shows. briefingY is the text's start
            // y: it rises 1 px per tick and restarts at 128 once above -15.
            if(ChicagoWars.this.briefingShown == 1) {
               ChicagoWars.this.phase = 0;
               ChicagoWars.this.playerLane = -1;
               --ChicagoWars.this.briefingY;
               if(ChicagoWars.this.briefingY < -15) {
                  ChicagoWars.this.briefingY = 128;
               }
            }
         }

         // Game-over animation. The text scrolls up 1 px every second frame and restarts at 63
         // after reaching 2, and the blast advances every 5 frames until stage 4 brings up the
         // panel.
         if(ChicagoWars.this.phase == 1) {
            if(ChicagoWars.this.frameCounter % 2 == 0) {
               --this.textY;
            }

            if(this.textY <= 2) {
               this.textY = 63;
            }

            if(this.exitDelay < 30) {
               this.exitDelay++;
            }

            if(ChicagoWars.this.frameCounter % 5 == 0) {
               ++this.explodeStep;
               if(this.explodeStep == 5) {
                  this.explodeStep = 4;
               }
            }

            // Lifts explodeStep from 0 to 1 on the first tick, so carBlasts[explodeStep - 1]
            // starts at index 0 in the same frame.
            if(this.explodeStep == 0) {
               ++this.explodeStep;
            }
         }

         // Level-clear animation. The text scrolls 1 px every tick, and the blast and strip steps
         // run alongside the drive-off below.
         if(ChicagoWars.this.phase == 2) {
            --this.textY;
            if(this.textY <= -15) {
               this.textY = 66;
            }

            if(this.exitDelay < 30) {
               ++this.exitDelay;
            }

            // The scene closes to a centre strip at 2 px per side per tick: slideX goes 0 to 38 in
            // 19 ticks, and clipWidth goes 128 to 52.
            if(this.slideX < 37 && this.endPhase == 0) {
               this.slideX += 2;
               this.clipWidth = ChicagoWars.this.screenWidth - this.slideX * 2;
            } else if(this.endPhase == -1) {
               this.slideX -= 4;
               this.clipWidth = ChicagoWars.this.screenWidth - this.slideX * 2;
               if(this.slideX <= 5) {
                  this.slideX = 0;
                  this.clipWidth = ChicagoWars.this.screenWidth;
               }
            }

            if(ChicagoWars.this.frameCounter % 5 == 0) {
               ++this.explodeStep;
               if(this.explodeStep == 5) {
                  this.explodeStep = 4;
                  this.exploded = true;
               }
            }

            if(this.explodeStep == 0) {
               ++this.explodeStep;
            }

            // targetY 0 from initGameState picks up the car's position once; -10 afterwards stops
            // it being picked up again.
            if(this.targetY <= 0 && this.targetY != -10) {
               this.targetX = ChicagoWars.this.playerX;
               this.targetY = ChicagoWars.this.playerY;
            }

            // Once the strip is nearly closed, the car climbs 8 px per tick. From y 96, y 88 and
            // 80 use frame 0, y 72 down to 40 frame 1, and y 32 frame 2 with x moving 1 right. At
            // y 24 it drops below 30, becomes -10, and endPhase -1 starts the reopening.
            if(this.slideX > 35) {
               if(this.targetY > 10) {
                  this.targetY -= 8;
               }

               if(this.targetY < 30) {
                  this.targetY = -10;
               }

               if(this.targetY >= 80) {
                  this.endPhase = 1;
               } else if(this.targetY < 80 && this.targetY >= 40) {
                  this.endPhase = 2;
               } else if(this.targetY < 40 && this.targetY >= 26) {
                  ++this.targetX;
                  this.endPhase = 3;
               } else if(this.targetY < 20) {
                  this.endPhase = -1;
               }
            }
         }

         this.repaint();
      }

      protected final void paint(Graphics g) {
         // The screen only ever gets a complete frame from buffer.
         this.drawScene();
         g.drawImage(this.buffer, 0, 0, 0);
      }

      /**
       * Draws one frame into buffer. It also changes state: it clears bossHit after showing it,
       * sets menuPainted and counts framesDrawn, so skipping a paint changes those.
       */
      private void drawScene() {
         try {
            Graphics g = this.buffer.getGraphics();
            ChicagoWars.this.menuPainted = 1;
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // Game images are loaded on demand on the first frame after the menu, with the menu
            // images freed first.
            if (ChicagoWars.this.roadImage == null) {
               ChicagoWars.this.loadMenuAssets(false, 1);
               ChicagoWars.this.loadLevelAssets(true, 1);
            }

            if (ChicagoWars.this.backdrop == null) {
               ChicagoWars.this.loadLevelAssets(true, 0);
            }

            if (!ChicagoWars.this.paused) {
               // Level clear: black background, with everything drawn below clipped to the closing
               // strip.
               if (ChicagoWars.this.phase == 2) {
                  g.setColor(0);
                  g.fillRect(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                  g.setClip(this.slideX, 0, this.clipWidth, ChicagoWars.this.screenHeight);
                  if (this.endPhase == -1) {
                     g.setClip(this.slideX, 0, this.clipWidth, ChicagoWars.this.screenHeight);
                  }
               }

               g.drawImage(ChicagoWars.this.roadImage, 0, ChicagoWars.this.bgOffset, 20);
               g.setColor(6710886);
               // Fills the road area, rows 24..127.
               g.fillRect(0, 24, ChicagoWars.this.screenWidth, 104);
               g.setColor(16777215);
               // Side images at the right edge (anchor TOP|RIGHT) and mirrored at the left edge
               // with DirectGraphics' horizontal flip (8192), each on its own frame index.
               g.drawImage(ChicagoWars.this.wheelImages[ChicagoWars.this.wheelFrame], ChicagoWars.this.screenWidth, 24, 24);
               dg.drawImage(ChicagoWars.this.wheelImages[ChicagoWars.this.bgFrame], 0, 24, 20, 8192);
               // The road dividers are drawn in white, the colour set just above.
               this.drawRoad(g, ChicagoWars.this.frameCounter);
               // Target car. Anchor 6 is LEFT|VCENTER, so bossY is its vertical centre.
               if (ChicagoWars.this.bossLane == 2 && ChicagoWars.this.phase <= 1) {
                  if (ChicagoWars.this.bossHit == 0) {
                     g.drawImage(ChicagoWars.this.bossCarFront, ChicagoWars.this.bossX, ChicagoWars.this.bossY, 6);
                  }

                  if (ChicagoWars.this.bossHit == 1) {
                     g.drawImage(ChicagoWars.this.bossCarFront, ChicagoWars.this.bossX, ChicagoWars.this.bossY, 6);
                     g.drawImage(ChicagoWars.this.farHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.bossX, ChicagoWars.this.bossY, 6);
                  }

                  // The muzzle sprite and the bullet show for the first 13 ticks of a flight.
                  if (ChicagoWars.this.hitFlag == 1 && ChicagoWars.this.warningTimer < 14) {
                     g.drawImage(ChicagoWars.this.bossHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.bossX, ChicagoWars.this.bossY, 6);
                     g.drawImage(ChicagoWars.this.bullet, ChicagoWars.this.bulletX, ChicagoWars.this.bulletY, 6);
                  }
               } else if (ChicagoWars.this.bossLane == 1 && ChicagoWars.this.phase <= 1) {
                  if (ChicagoWars.this.bossHit == 0) {
                     g.drawImage(ChicagoWars.this.bossCarSide, ChicagoWars.this.leftLaneX, ChicagoWars.this.bossY, 6);
                  }

                  if (ChicagoWars.this.bossHit == 1) {
                     g.drawImage(ChicagoWars.this.bossCarSide, ChicagoWars.this.leftLaneX, ChicagoWars.this.bossY, 6);
                     g.drawImage(ChicagoWars.this.farHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.leftLaneX, ChicagoWars.this.bossY, 6);
                     // bossHit is a one-frame flag, cleared once the impact sprite has been
                     // drawn. For lane 2 it is cleared below, while the key-controlled car is
                     // drawn there.
                     ChicagoWars.this.bossHit = 0;
                  }

                  if (ChicagoWars.this.hitFlag == 1 && ChicagoWars.this.warningTimer < 14) {
                     dg.drawImage(ChicagoWars.this.bossHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.leftLaneX - 10, ChicagoWars.this.bossY, 6, 8192);
                     g.drawImage(ChicagoWars.this.bullet, ChicagoWars.this.bulletX, ChicagoWars.this.bulletY, 6);
                  }
               } else if (ChicagoWars.this.bossLane == 3 && ChicagoWars.this.phase <= 1) {
                  if (ChicagoWars.this.bossHit == 0) {
                     dg.drawImage(ChicagoWars.this.bossCarSide, ChicagoWars.this.rightLaneX, ChicagoWars.this.bossY, 6, 8192);
                  }

                  if (ChicagoWars.this.bossHit == 1) {
                     dg.drawImage(ChicagoWars.this.bossCarSide, ChicagoWars.this.rightLaneX, ChicagoWars.this.bossY, 6, 8192);
                     g.drawImage(ChicagoWars.this.farHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.rightLaneX, ChicagoWars.this.bossY, 6);
                     ChicagoWars.this.bossHit = 0;
                  }

                  if (ChicagoWars.this.hitFlag == 1 && ChicagoWars.this.warningTimer < 14) {
                     g.drawImage(ChicagoWars.this.bossHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.rightLaneX, ChicagoWars.this.bossY, 6);
                     g.drawImage(ChicagoWars.this.bullet, ChicagoWars.this.bulletX, ChicagoWars.this.bulletY, 6);
                  }
               }

               // Key-controlled car, offset from playerX by lane: -36 on the left, +37 mirrored on
               // the right. It is drawn only in phase 0; the blast replaces it in phase 1.
               if (ChicagoWars.this.playerLane == 2 && ChicagoWars.this.phase < 1) {
                  g.drawImage(ChicagoWars.this.playerCars[0], ChicagoWars.this.playerX, ChicagoWars.this.playerY, 20);
                  if (ChicagoWars.this.centerShot == 1) {
                     g.drawImage(ChicagoWars.this.myHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.playerX, ChicagoWars.this.playerY, 20);
                     g.drawImage(ChicagoWars.this.smallBullet, ChicagoWars.this.shotX, ChicagoWars.this.shotY, 6);
                  }

                  if (ChicagoWars.this.hitEffect == 1 && this.hitTimer != 0) {
                     g.drawImage(ChicagoWars.this.nearHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.playerX, ChicagoWars.this.playerY, 20);
                  }

                  ChicagoWars.this.bossHit = 0;
               } else if (ChicagoWars.this.playerLane == 1 && ChicagoWars.this.phase < 1) {
                  g.drawImage(ChicagoWars.this.playerCars[3], ChicagoWars.this.playerX - 36, ChicagoWars.this.playerY, 20);
                  if (ChicagoWars.this.leftShot >= 1) {
                     dg.drawImage(ChicagoWars.this.myHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.playerX - 40, ChicagoWars.this.playerY, 20, 8192);
                     g.drawImage(ChicagoWars.this.smallBullet, ChicagoWars.this.shotX, ChicagoWars.this.shotY, 20);
                  }

                  if (ChicagoWars.this.hitEffect == 1 && this.hitTimer != 0) {
                     g.drawImage(ChicagoWars.this.nearHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.playerX - 33, ChicagoWars.this.playerY, 20);
                  }
               } else if (ChicagoWars.this.playerLane == 3 && ChicagoWars.this.phase < 1) {
                  dg.drawImage(ChicagoWars.this.playerCars[3], ChicagoWars.this.playerX + 37, ChicagoWars.this.playerY, 20, 8192);
                  if (ChicagoWars.this.rightShot >= 1) {
                     g.drawImage(ChicagoWars.this.myHitEffects[ChicagoWars.this.frameCounter % 3], ChicagoWars.this.playerX + 30, ChicagoWars.this.playerY, 20);
                     g.drawImage(ChicagoWars.this.smallBullet, ChicagoWars.this.shotX, ChicagoWars.this.shotY, 6);
                  }

                  if (ChicagoWars.this.hitEffect == 1 && this.hitTimer != 0) {
                     g.drawImage(ChicagoWars.this.nearHitEffects[ChicagoWars.this.frameCounter % 2], ChicagoWars.this.playerX + 32, ChicagoWars.this.playerY, 20);
                  }
               }

               // The centre car is drawn for steps up to 21 and the side cars for steps up to 22.
               if (ChicagoWars.this.centerCarIndex < ChicagoWars.this.centerCarTrackX.length - 1 && ChicagoWars.this.centerCarActive >= 1 && ChicagoWars.this.bossLane != 2) {
                  g.drawImage(ChicagoWars.this.npcFrames[ChicagoWars.this.centerCarFrame], ChicagoWars.this.centerCarTrackX[ChicagoWars.this.centerCarIndex], ChicagoWars.this.centerCarTrackY[ChicagoWars.this.centerCarIndex], 20);
               }

               if (ChicagoWars.this.leftCarIndex < ChicagoWars.this.leftCarTrackX.length && ChicagoWars.this.leftCarActive >= 1 && ChicagoWars.this.bossLane != 1) {
                  dg.drawImage(ChicagoWars.this.npcSideFrames[ChicagoWars.this.leftCarFrame], ChicagoWars.this.leftCarTrackX[ChicagoWars.this.leftCarIndex], ChicagoWars.this.leftCarTrackY[ChicagoWars.this.leftCarIndex], 20, 8192);
               }

               if (ChicagoWars.this.rightCarIndex < ChicagoWars.this.rightCarTrackX.length && ChicagoWars.this.rightCarActive >= 1 && ChicagoWars.this.bossLane != 3) {
                  g.drawImage(ChicagoWars.this.npcSideFrames[ChicagoWars.this.rightCarFrame], ChicagoWars.this.rightCarTrackX[ChicagoWars.this.rightCarIndex], ChicagoWars.this.rightCarTrackY[ChicagoWars.this.rightCarIndex], 20);
               }

               // The verges are drawn after the cars, so they cover anything at the road edges.
               g.drawImage(ChicagoWars.this.grassLeft, 0, 0, 20);
               g.drawImage(ChicagoWars.this.grassRight, ChicagoWars.this.screenWidth, 0, 24);
               // Life marks 9 px apart from x 18; with one life left, the single bloodIcon is
               // shown instead.
               if (ChicagoWars.this.lives == 5) {
                  g.drawImage(ChicagoWars.this.bloodFull, 18, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 27, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 36, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 45, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 54, 2, 20);
               } else if (ChicagoWars.this.lives == 4) {
                  g.drawImage(ChicagoWars.this.bloodFull, 18, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 27, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 36, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 45, 2, 20);
               } else if (ChicagoWars.this.lives == 3) {
                  g.drawImage(ChicagoWars.this.bloodFull, 18, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 27, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 36, 2, 20);
               } else if (ChicagoWars.this.lives == 2) {
                  g.drawImage(ChicagoWars.this.bloodFull, 18, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 27, 2, 20);
               } else if (ChicagoWars.this.lives == 1) {
                  g.drawImage(ChicagoWars.this.bloodIcon, 18, 2, 20);
               }

               // Progress marks, 8 px apart leftward from x 110: five for 36..40 hits left, four
               // for 26..35, three for 16..25, two for 6..15, the single bloodIcon for 1..5, and
               // none at 0 or -1.
               if (ChicagoWars.this.enemiesLeft > 35 && ChicagoWars.this.enemiesLeft <= 40) {
                  g.drawImage(ChicagoWars.this.bloodFull, 110, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 102, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 94, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 86, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 78, 2, 20);
               } else if (ChicagoWars.this.enemiesLeft > 25 && ChicagoWars.this.enemiesLeft <= 35) {
                  g.drawImage(ChicagoWars.this.bloodFull, 110, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 102, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 94, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 86, 2, 20);
               } else if (ChicagoWars.this.enemiesLeft > 15 && ChicagoWars.this.enemiesLeft <= 25) {
                  g.drawImage(ChicagoWars.this.bloodFull, 110, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 102, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 94, 2, 20);
               } else if (ChicagoWars.this.enemiesLeft > 5 && ChicagoWars.this.enemiesLeft <= 15) {
                  g.drawImage(ChicagoWars.this.bloodFull, 110, 2, 20);
                  g.drawImage(ChicagoWars.this.bloodFull, 102, 2, 20);
               } else if (ChicagoWars.this.enemiesLeft <= 5 && ChicagoWars.this.enemiesLeft > 0) {
                  g.drawImage(ChicagoWars.this.bloodIcon, 110, 2, 20);
               }

               // Briefing: the backdrop is tiled down the top 65 rows (the +1 and -1 steps cancel,
               // giving y 0, 10, … 60), levelOverlay sits top-right, and the mission text scrolls
               // in the bottom 64 rows. level must be 1..3 here to index missionTexts.
               if (ChicagoWars.this.briefingShown == 1) {
                  int yPos = 0;
                  g.setClip(0, 0, ChicagoWars.this.screenWidth, 65);

                  for(int i = 0; i < 7; ++i) {
                     if (yPos > 10) {
                        ++yPos;
                     }

                     g.drawImage(ChicagoWars.this.backdrop, 0, yPos, 0);
                     if (yPos > 9) {
                        --yPos;
                     }

                     yPos += 10;
                  }

                  g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                  g.drawImage(ChicagoWars.this.levelOverlay, ChicagoWars.this.screenWidth, 0, 24);
                  g.setColor(0);
                  g.fillRect(0, 65, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                  g.setColor(16777215);
                  g.setClip(0, 65, ChicagoWars.this.screenWidth, 64);
                  g.setFont(ChicagoWars.this.smallFont);
                  ChicagoWars.drawWrappedText(ChicagoWars.this.missionTexts[ChicagoWars.this.level - 1], ChicagoWars.this.briefingY, 21, g, ChicagoWars.this.smallFont);
                  g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
               }

               if (ChicagoWars.this.phase == 1) {
                  g.setColor(16777215);
                  g.setFont(Font.getFont(0, 1, 0));
                  // Blast frames over the key-controlled car, at the same lane offsets as its
                  // sprite.
                  if (ChicagoWars.this.playerLane == 2 && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.playerX, ChicagoWars.this.playerY, 20);
                  } else if (ChicagoWars.this.playerLane == 1 && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.playerX - 33, ChicagoWars.this.playerY, 20);
                  } else if (ChicagoWars.this.playerLane == 3 && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.playerX + 30, ChicagoWars.this.playerY, 20);
                  }

                  int i;
                  if (this.explodeStep == 4) {
                     // Result panel: the backdrop tiled in a 98 × 50 box from (15, 25), with GAME
                     // OVER, the score and the scrolling gameOverText clipped to a 24 px band.
                     g.setClip(15, 25, 98, 50);
                     i = 25;

                     for (int j = 0; j < 5; ++j) {
                        g.drawImage(ChicagoWars.this.backdrop, 15, i, 20);
                        i += 10;
                     }

                     g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                     g.setColor(0);
                     g.setFont(Font.getFont(0, 1, 8));
                     g.setColor(16777215);
                     g.drawString("GAME OVER", ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 - 47, 17);
                     g.setFont(Font.getFont(0, 1, 8));
                     g.setFont(Font.getFont(0, 0, 8));
                     g.drawString(this.scoreText, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 - 4, 17);
                     
                     g.setClip(0, ChicagoWars.this.screenHeight / 2 - 32, ChicagoWars.this.screenWidth, 24);
                     ChicagoWars.drawWrappedText(ChicagoWars.this.gameOverText, this.textY, 21, g, ChicagoWars.this.smallFont);
                     g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                     g.setColor(0);
                     g.fillRect(0, ChicagoWars.this.screenHeight - 15, ChicagoWars.this.screenWidth, 11);
                     // joystickImage is null once the menu set has been freed, so it is loaded
                     // here for the hint under the panel.
                     if (ChicagoWars.this.joystickImage == null) {
                        try {
                           ChicagoWars.this.joystickImage = Image.createImage("/intro/joystick.png");
                        } catch (Exception ignored) {
                        }
                     }

                     g.drawImage(ChicagoWars.this.joystickImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight - 14, 17);
                  }

                  if (ChicagoWars.this.scoreSubmitted == 0 && ChicagoWars.this.soundToggle == 0) {
                     ChicagoWars.this.scoreSubmitted = 1;
                  }
                  
                  try {
                     ChicagoWars.this.hitFlag = 0;
                  } catch (Exception e) {
                  }
               } else if (ChicagoWars.this.phase == 2) {
                  // Level clear: the target car's blast at its lane position until exploded is
                  // set, then the climbing car, then on endPhase -1 the panel with scoreText and
                  // winText.
                  if (ChicagoWars.this.bossLane == 2 && !this.exploded && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.bossX, ChicagoWars.this.bossY, 6);
                  } else if (ChicagoWars.this.bossLane == 1 && !this.exploded && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.leftLaneX, ChicagoWars.this.bossY, 6);
                  } else if (ChicagoWars.this.bossLane == 3 && !this.exploded && this.explodeStep < 4) {
                     g.drawImage(ChicagoWars.this.carBlasts[this.explodeStep - 1], ChicagoWars.this.rightLaneX, ChicagoWars.this.bossY, 6);
                  }

                  if (this.endPhase == 0) {
                     g.drawImage(ChicagoWars.this.playerCars[0], this.targetX, this.targetY, 20);
                  }

                  if (this.slideX > 35) {
                     if (this.endPhase == 1) {
                        g.drawImage(ChicagoWars.this.playerCars[0], this.targetX, this.targetY, 20);
                     } else if (this.endPhase == 2) {
                        g.drawImage(ChicagoWars.this.playerCars[1], this.targetX, this.targetY, 20);
                     } else if (this.endPhase == 3) {
                        g.drawImage(ChicagoWars.this.playerCars[2], this.targetX, this.targetY, 20);
                     }
                  }

                  if (this.endPhase == -1) {
                     g.setFont(Font.getFont(0, 0, 8));
                     g.setColor(16777215);
                     g.setClip(15, 25, 98, 50);
                     int yPos = 25;

                     for (int i = 0; i < 5; ++i) {
                        g.drawImage(ChicagoWars.this.backdrop, 15, yPos, 20);
                        yPos += 10;
                     }

                     g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                     g.drawString(this.scoreText, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2, 17);
                     g.setClip(0, ChicagoWars.this.screenHeight / 2 - 35, ChicagoWars.this.screenWidth, 34);
                     ChicagoWars.drawWrappedText(ChicagoWars.this.winText, this.textY, 21, g, ChicagoWars.this.smallFont);
                     g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
                     g.setColor(0);
                     g.fillRect(0, ChicagoWars.this.screenHeight - 15, ChicagoWars.this.screenWidth, 11);
                     if (ChicagoWars.this.joystickImage == null) {
                        try {
                           ChicagoWars.this.joystickImage = Image.createImage("/intro/joystick.png");
                        } catch (Exception ignored) {
                        }
                     }

                     g.drawImage(ChicagoWars.this.joystickImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight - 14, 17);
                  }
               }
            } else if (ChicagoWars.this.paused) {
               // Pause screen: Continue on the lower button and Exit on the upper, with the choice
               // overdrawn by buttonImage. The button images are reloaded here if the game freed
               // them.
               g.setColor(0);
               g.fillRect(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
               if (ChicagoWars.this.buttonOverImage == null) {
                  ChicagoWars.this.loadLevelAssets(false, 1);
                  ChicagoWars.this.loadMenuAssets(true, 4);
               }

               g.drawImage(ChicagoWars.this.buttonOverImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 + 11, 3);
               g.drawImage(ChicagoWars.this.buttonOverImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 - 11, 3);
               g.setColor(0);
               g.fillRect(0, ChicagoWars.this.screenHeight - 15, ChicagoWars.this.screenWidth, 11);
               if (ChicagoWars.this.pauseChoice == 1) {
                  g.drawImage(ChicagoWars.this.buttonImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 + 11, 3);
               } else if (ChicagoWars.this.pauseChoice == 2) {
                  g.drawImage(ChicagoWars.this.buttonImage, ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 - 11, 3);
               }

               g.setFont(Font.getFont(0, 1, 8));
               g.setColor(0);
               g.drawString("Continue", ChicagoWars.this.screenWidth / 2 + 1, ChicagoWars.this.screenHeight / 2 + 7, 17);
               g.setColor(16777215);
               g.drawString("Continue", ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 + 6, 17);
               g.setColor(0);
               g.drawString("Exit", ChicagoWars.this.screenWidth / 2 + 1, ChicagoWars.this.screenHeight / 2 - 13, 17);
               g.setColor(16777215);
               g.drawString("Exit", ChicagoWars.this.screenWidth / 2, ChicagoWars.this.screenHeight / 2 - 14, 17);
            }

            // Counted only for frames that finish without an exception.
            ChicagoWars.this.framesDrawn++;
            if (ChicagoWars.this.framesDrawn >= 5) {
               ChicagoWars.this.framesDrawn = 5;
            }
         } catch (Exception e) {
            // Any exception is printed and the rest of the frame is skipped; paint still copies
            // whatever buffer holds.
            e.printStackTrace();
         }

      }

      public void keyPressed(int keyCode) {
         switch(keyCode) {
         // -4 moves the key-controlled car one lane right and -3 one lane left, only while
         // unpaused, in phase 0 and with spawnBlocked 0.
         case -4:
            if (!ChicagoWars.this.paused && ChicagoWars.this.spawnBlocked == 0 && ChicagoWars.this.phase == 0 && ChicagoWars.this.playerLane < 3) {
               ++ChicagoWars.this.playerLane;
            }
            return;
         case -3:
            if (!ChicagoWars.this.paused && ChicagoWars.this.spawnBlocked == 0 && ChicagoWars.this.phase == 0 && ChicagoWars.this.playerLane > 1) {
               --ChicagoWars.this.playerLane;
            }
            return;
         // While paused, -2 and -1 cycle pauseChoice between 1 and 2.
         case -2:
            if (ChicagoWars.this.paused) {
               ++ChicagoWars.this.pauseChoice;
               if (ChicagoWars.this.pauseChoice == 3) {
                  ChicagoWars.this.pauseChoice = 1;
               }

               this.repaint();
            }
            return;
         case -1:
            if (ChicagoWars.this.paused) {
               --ChicagoWars.this.pauseChoice;
               if (ChicagoWars.this.pauseChoice == 0) {
                  ChicagoWars.this.pauseChoice = 2;
               }

               this.repaint();
            }
            return;
         case KEY_NUM5:
            // Dismissing the briefing restarts the play fields, so the traffic and return fire
            // that ran behind the text are cleared; levelOverlay is freed since only the briefing
            // draws it.
            if (ChicagoWars.this.briefingShown == 1) {
               ChicagoWars.this.initGameState();
               ChicagoWars.this.levelOverlay = null;
               System.gc();
               ChicagoWars.this.briefingShown = 0;
            } else if (ChicagoWars.this.playerLane == 2 && ChicagoWars.this.bossLane == 2 && ChicagoWars.this.centerShot == 0) {
               ChicagoWars.this.centerShot = 1;
               ChicagoWars.this.shotX = 62;
               if (ChicagoWars.this.shotY < 30) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.shotX = 62;
               }
            } else if (ChicagoWars.this.playerLane == 1 && ChicagoWars.this.bossLane == 1 && ChicagoWars.this.leftShot == 0) {
               ChicagoWars.this.leftShot = 1;
               ChicagoWars.this.shotX = 26;
               if (ChicagoWars.this.shotY < 30) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.shotX = 26;
               }
            } else if (ChicagoWars.this.playerLane == 3 && ChicagoWars.this.bossLane == 3 && ChicagoWars.this.rightShot == 0) {
               ChicagoWars.this.rightShot = 1;
               ChicagoWars.this.shotX = 100;
               if (ChicagoWars.this.shotY < 30) {
                  ChicagoWars.this.shotY = 98;
                  ChicagoWars.this.shotX = 100;
               }
            }

            // Game over: once exitDelay passes 25 (26 ticks), the key opens the submit prompt.
            if (!ChicagoWars.this.paused && ChicagoWars.this.phase == 1 && this.exitDelay > 25) {
               ChicagoWars.this.menuPainted = 0;
               this.exitDelay = 0;
               ChicagoWars.this.menuActive = 1;
               ChicagoWars.this.showSubmitPrompt();
               return;
            }

            // Level clear: the same route, with briefingShown 1 restoring the briefing for the
            // next game.
            if (!ChicagoWars.this.paused && ChicagoWars.this.phase == 2 && this.exitDelay > 25) {
               ChicagoWars.this.briefingShown = 1;
               this.exitDelay = 0;
               ChicagoWars.this.menuPainted = 0;
               ChicagoWars.this.menuActive = 1;
               ChicagoWars.this.showSubmitPrompt();
               ChicagoWars.this.display.setCurrent(ChicagoWars.this.menuCanvas);
               return;
            }

            if (ChicagoWars.this.paused) {
               if (ChicagoWars.this.pauseChoice == 1) {
                  ChicagoWars.this.paused = false;
                  return;
               }

               if (ChicagoWars.this.pauseChoice == 2) {
                  ChicagoWars.this.destroyApp(false);
                  ChicagoWars.this.notifyDestroyed();
               }
            }

            return;
         default:
            // -6 during play opens the in-game menu (state 15), which stops GameCanvas.tick until
            // Continue. After play has ended it opens the submit prompt instead.
            if (keyCode == -6 && !ChicagoWars.this.paused) {
               if (ChicagoWars.this.phase >= 1) {
                  ChicagoWars.this.menuActive = 1;
                  ChicagoWars.this.showSubmitPrompt();
               } else {
                  ChicagoWars.this.state = 15;
                  ChicagoWars.this.paused = true;
                  ChicagoWars.this.framesDrawn = 0;
                  ChicagoWars.this.menuIndex = 1;
                  ChicagoWars.this.menuMode = 2;
                  ChicagoWars.this.selectPressed = 0;
                  ChicagoWars.this.display.setCurrent(ChicagoWars.this.menuCanvas);
                  ChicagoWars.this.paused = false;
               }
            }

            // -7 pauses, except during the briefing. tick keeps running but skips the play update,
            // and drawScene paints the pause screen.
            if (keyCode == -7 && !ChicagoWars.this.paused && ChicagoWars.this.briefingShown != 1) {
               ChicagoWars.this.paused = true;
               this.repaint();
            }
         }
      }

      /**
       * True when the key-controlled car shares the target car's lane and yPos lies within
       * playerY..playerY+20 inclusive.
       */
      private boolean isPlayerHit(int yPos) {
         return ChicagoWars.this.playerLane == ChicagoWars.this.bossLane && yPos >= ChicagoWars.this.playerY && yPos <= ChicagoWars.this.playerY + 20;
      }

      /**
       * Box around the target car in the centre: x from bossX to bossX+20 (55..75) and y up to
       * bossY+15 (59), with no lower bound on y.
       */
      private boolean isBossHit(int xPos, int yPos) {
         return xPos >= ChicagoWars.this.bossX && xPos <= 20 + ChicagoWars.this.bossX && yPos <= ChicagoWars.this.bossY + 15;
      }

      /**
       * Draws the two lane dividers from the horizon (y 25) to the bottom through clip bands, so
       * each appears as dashes. frame % 5 below 2 picks one band set and 2..4 the other, which
       * makes the dashes seem to move; phases 1 and 2 hold the first set. The clip is reset to the
       * full screen at the end.
       */
      private void drawRoad(Graphics g, int frame) {
         int cycle = frame % 5;
         if (ChicagoWars.this.phase == 1 || ChicagoWars.this.phase == 2) {
            cycle = 0;
         }

         if (cycle < 2) {
            g.setClip(0, 24, ChicagoWars.this.screenWidth, 10);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
            g.setClip(0, 44, ChicagoWars.this.screenWidth, 25);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
            g.setClip(0, 80, ChicagoWars.this.screenWidth, 20);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
            g.setClip(0, 118, ChicagoWars.this.screenWidth, 128);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
         } else if (cycle >= 2) {
            g.setClip(0, 29, ChicagoWars.this.screenWidth, 18);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
            g.setClip(0, 55, ChicagoWars.this.screenWidth, 30);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
            g.setClip(0, 90, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
            g.drawLine(61, 25, 33, 128);
            g.drawLine(70, 25, 94, 128);
         }

         g.setClip(0, 0, ChicagoWars.this.screenWidth, ChicagoWars.this.screenHeight);
      }
   }

   /**
    * Leaves the game for the submit prompt. State 13 stops GameCanvas.tick, and framesDrawn 0 and
    * menuPainted 0 prepare the later return to play and to the menu.
    */
   public final void showSubmitPrompt() {
      this.menuActive = 1;
      this.framesDrawn = 0;
      this.menuPainted = 0;
      this.state = 13;
      this.display.setCurrent(this.menuCanvas);
   }

   // Draws text centred at x=64, breaking lines at the last space before maxChars.
   public static void drawWrappedText(String text, int startY, int maxChars, Graphics g, Font font) {
      // Note the argument order: startY comes before maxChars, unlike drawPagedText. With
      // gameOverText and maxChars 21, index moves over the spaces at 3, 10, 15 and 19; the next
      // space, at 27, is past the limit, so "You career with the" is drawn and layout restarts at
      // "Mafiosi".
      int index = 0;
      boolean wrap = true;
      int lineHeight = font.getHeight();

      while(wrap) {
         int spaceIndex;
         int next;
         if ((spaceIndex = text.indexOf(" ", index + 1)) < maxChars && spaceIndex != -1) {
            next = spaceIndex;
         } else {
            if (spaceIndex == -1) {
               index = text.length();
            }

            String str = text.substring(0, index);
            if (spaceIndex != -1) {
               text = text.substring(index + 1, text.length());
            }

            g.drawString(str, 64, startY, 17);
            startY += lineHeight;
            next = 0;
         }

         index = next;
         if (spaceIndex == -1) {
            wrap = false;
         }
      }

   }

   // Draws the given page of wrapped text ('\r' forces a line break); returns true once the text has ended.
   public static boolean drawPagedText(String text, Graphics g, int maxChars, int startY, int page, Font font, int maxY) {
      // Lays out every page from 0 up to page and draws only the requested one. It returns true as
      // soon as the text ends, even on an earlier page; MenuCanvas never asks past the end because
      // it pages forward only while pageDone is false.
      int index = 0;
      int lineHeight = font.getHeight();
      int currentPage = 0;

      while(currentPage <= page) {
         int currentY = startY;
         boolean more = true;

         while(more) {
            int spaceIndex;
            if ((spaceIndex = text.indexOf(" ", index + 1)) < maxChars && spaceIndex != -1) {
               index = spaceIndex;
               continue;
            }

            if (spaceIndex == -1) {
               index = text.length();
            }

            // Checked before drawing, so a page holds lines at startY, startY + lineHeight, …
            // below maxY. With startY 30, maxY 120 and a 12 px font, that is 8 lines.
            if (currentY >= maxY) {
               more = false;
               continue;
            }

            String line = text.substring(0, index);
            // A '\r' inside the candidate line ends the line there, and the rest continues on the
            // next line. A leading '\r' left over from a break at a space is just removed.
            int crIndex = line.indexOf("\r");
            if (crIndex == 0) {
               text = text.substring(1, text.length());
               index = 0;
               continue;
            }

            if (crIndex != -1) {
               String breakLine = line.substring(0, crIndex);
               if (page == currentPage) {
                  g.drawString(breakLine, 64, currentY, 17);
               }

               currentY += lineHeight;
               index = 0;
               text = text.substring(crIndex + 1, text.length());
               continue;
            }

            if (page == currentPage) {
               g.drawString(line, 64, currentY, 17);
            }

            if (spaceIndex != -1) {
               text = text.substring(index + 1, text.length());
            } else if (spaceIndex == -1) {
               return true;
            }

            currentY += lineHeight;
            index = 0;
         }

         ++currentPage;
      }

      return false;
   }

   /**
    * Bubble sort, highest score first, moving each name with its score; a pass without swaps ends
    * it early. Equal scores keep their order, so a new score in slot 5 stays below an equal older
    * one.
    */
   public final void sortScores() {
      for(int i = 0; i < this.playerScores.length; ++i) {
         this.swapCount = 0;

         for(int j = 0; j < this.playerScores.length - i - 1; ++j) {
            if (this.playerScores[j] < this.playerScores[j + 1]) {
               this.swapScore = this.playerScores[j];
               this.tempName = this.playerNames[j];
               this.playerScores[j] = this.playerScores[j + 1];
               this.playerNames[j] = this.playerNames[j + 1];
               this.playerScores[j + 1] = this.swapScore;
               this.playerNames[j + 1] = this.tempName;
               ++this.swapCount;
            }
         }

         if (this.swapCount == 0) {
            return;
         }
      }

   }

   /**
    * Full restart for a new game: clears the score and scoreSubmitted and resets the end text
    * position. initGameState runs after the menuIndex assignment and leaves menuIndex at 2.
    */
   public final void resetGame() {
      this.menuIndex = 1;
      this.menuMode = 2;
      this.initGameState();
      this.scoreSubmitted = 0;
      this.score = 0;
      this.gameCanvas.textY = 66;
   }

   /**
    * Puts every play field back to the start of a level: lives 4, 40 hits to go, the target car
    * centred at (55, 44), and the key-controlled car in lane 2 at (47, 96). score and level are
    * not touched, so dismissing a briefing keeps the score.
    */
   public final void initGameState() {
      this.speed = 7;
      this.stepCounter = 1;
      this.pauseChoice = 1;
      this.spawnBlocked = 0;
      this.stepInterval = this.speed + 2 - this.speed;
      this.altFrame = 0;
      this.playerX = 47;
      this.playerY = 96;
      this.playerLane = 2;
      this.centerCarIndex = 0;
      this.leftCarIndex = 0;
      this.rightCarIndex = 0;
      this.centerCarFrame = 0;
      this.leftCarFrame = 0;
      this.rightCarFrame = 0;
      this.leftCarActive = 0;
      this.centerCarActive = 0;
      this.rightCarActive = 0;
      this.phase = 0;
      this.spawnTimer = -1;
      this.leftLocked = 0;
      this.centerLocked = 0;
      this.rightLocked = 0;
      this.bgFrame = 0;
      this.warmup = 0;
      this.bgOffset = 0;
      this.bossLane = 2;
      this.shotY = 98;
      this.shotX = 80;
      this.bossX = 55;
      this.bossY = 44;
      this.bossHit = 0;
      this.leftShot = 0;
      this.centerShot = 0;
      this.rightShot = 0;
      this.enemiesLeft = 40;
      this.hitFlag = 0;
      this.briefingY = 128;
      this.bulletX = 63;
      this.bulletY = 35;
      this.leftLaneX = 35;
      this.lives = 4;
      this.rightLaneX = 75;
      this.warningTimer = 0;
      this.gameCanvas.hitTimer = 0;
      this.gameCanvas.targetY = 0;
      this.hitEffect = 0;
      this.gameCanvas.exploded = false;
      this.gameCanvas.explodeStep = 0;
      this.menuIndex = 2;
      this.gameCanvas.endPhase = 0;
      this.gameCanvas.slideX = 0;
   }

   /**
    * load chooses between loading and freeing; type 1 is the road, overlay and side-image set, and
    * type 0 is the sprite set. Any exception is printed and ends the sequence, leaving the later
    * images as they were.
    */
   private void loadLevelAssets(boolean load, int type) {
      try {
         if (load && type == 1) {
            // System.gc() is requested between allocations so that images freed earlier can be
            // reclaimed before the next one is created.
            System.gc();
            this.roadImage = Image.createImage("/lv1/ditu.png");
            System.gc();
            this.levelOverlay = Image.createImage("/lv1/1.png");

            for(int i = 0; i < 3; ++i) {
               this.wheelImages[i] = Image.createImage((new StringBuffer()).append("/lv1/donghua-").append(i).append(".png").toString());
            }
         } else if (!load && type == 1) {
            for(int i = 0; i < 3; ++i) {
               this.wheelImages[i] = null;
            }

            this.roadImage = null;
            this.levelOverlay = null;
            System.gc();
         } else if (!load && type == 0) {
            this.backdrop = null;
            this.bossCarFront = null;
            System.gc();
            this.bossCarSide = null;
            System.gc();
            this.bloodIcon = null;
            this.bloodFull = null;
            System.gc();
            this.grassLeft = null;
            System.gc();
            this.grassRight = null;
            System.gc();
            this.smallBullet = null;
            this.bullet = null;

            // One loop of 5 fills arrays of 2, 3 and 4 entries by guarding each with i < its size.
            for(int i = 0; i < 5; ++i) {
               if (i < 2) {
                  System.gc();
                  this.nearHitEffects[i] = null;
                  System.gc();
                  this.farHitEffects[i] = null;
                  System.gc();
               }

               System.gc();
               if (i < 3) {
                  this.carBlasts[i] = null;
                  System.gc();
                  this.myHitEffects[i] = null;
                  System.gc();
                  this.bossHitEffects[i] = null;
               }

               System.gc();
               if (i < 4) {
                  this.npcFrames[i] = null;
                  this.npcSideFrames[i] = null;
                  this.playerCars[i] = null;
                  System.gc();
               }
            }
         } else if (load && type == 0) {
            this.backdrop = Image.createImage("/game/10.png");
            this.bossCarFront = Image.createImage("/game/bossCar/diren-zhengmian-2.png");
            System.gc();
            this.bossCarSide = Image.createImage("/game/bossCar/diren-zuomian-3.png");
            System.gc();
            this.bloodIcon = Image.createImage("/game/xue.png");
            this.bloodFull = Image.createImage("/game/xue2.png");
            System.gc();
            this.grassLeft = Image.createImage("/game/xuecao.png");
            System.gc();
            this.grassRight = Image.createImage("/game/xuecao2.png");
            System.gc();
            this.smallBullet = Image.createImage("/game/xiao-zidan.png");
            this.bullet = Image.createImage("/game/zidan.png");

            for(int i = 0; i < 5; ++i) {
               if (i < 2) {
                  System.gc();
                  this.nearHitEffects[i] = Image.createImage((new StringBuffer()).append("/game/hiteffect/jinchu-zhongdan-").append(i).append(".png").toString());
                  System.gc();
                  this.farHitEffects[i] = Image.createImage((new StringBuffer()).append("/game/hiteffect/yuanchu-zhongdan-").append(i).append(".png").toString());
                  System.gc();
               }

               System.gc();
               if (i < 3) {
                  this.carBlasts[i] = Image.createImage((new StringBuffer()).append("/game/carBlast/jinchu---che-baozha").append(i + 1).append(".png").toString());
                  System.gc();
                  this.myHitEffects[i] = Image.createImage((new StringBuffer()).append("/game/hit/mycarLeftEffect").append(i).append(".png").toString());
                  System.gc();
                  this.bossHitEffects[i] = Image.createImage((new StringBuffer()).append("/game/hit/bosscarLeftEffect").append(i).append(".png").toString());
               }

               System.gc();
               if (i < 4) {
                  this.npcFrames[i] = Image.createImage((new StringBuffer()).append("/game/NPC/npc1-zhengmian-").append(i).append(".png").toString());
                  this.npcSideFrames[i] = Image.createImage((new StringBuffer()).append("/game/NPC/npc1-cemian-").append(i).append(".png").toString());
                  this.playerCars[i] = Image.createImage((new StringBuffer()).append("/game/yourCar/zhengmian-").append(i).append(".png").toString());
                  System.gc();
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Types: 1 is every intro and menu image (freeing type 1 drops only the menu ones), 2 the
    * loading and intro images, 3 the menu set without the loading, intro and joystick images, and
    * 4 and 5 the two button images. Only IOException is caught; after a failed load, the rest of
    * that call's images are not loaded.
    */
   private void loadMenuAssets(boolean load, int type) {
      if (load && type == 1) {
         try {
            this.menuBackground = Image.createImage("/intro/menubg40.png");
            this.loadingImage = Image.createImage("/intro/loading.png");
            System.gc();
            this.introImage = Image.createImage("/intro/intro_40.png");
            System.gc();
            this.buttonOverImage = Image.createImage("/intro/btn_40over.png");
            this.buttonImage = Image.createImage("/intro/btn_40.png");
            this.joystickImage = Image.createImage("/intro/joystick.png");
            System.gc();
            this.arrowImage = Image.createImage("/intro/arrow.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else if (!load && type == 1) {
         this.menuBackground = null;
         this.buttonOverImage = null;
         this.buttonImage = null;
         this.arrowImage = null;
         this.joystickImage = null;
         System.gc();
      } else if (!load && type == 2) {
         this.loadingImage = null;
         this.introImage = null;
         System.gc();
      } else if (load && type == 3) {
         try {
            this.menuBackground = Image.createImage("/intro/menubg40.png");
            this.buttonOverImage = Image.createImage("/intro/btn_40over.png");
            this.buttonImage = Image.createImage("/intro/btn_40.png");
            this.arrowImage = Image.createImage("/intro/arrow.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else if (load && type == 4) {
         try {
            this.buttonOverImage = Image.createImage("/intro/btn_40over.png");
            this.buttonImage = Image.createImage("/intro/btn_40.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else if (!load && type == 5) {
         this.buttonOverImage = null;
         this.buttonImage = null;
         System.gc();
      }

   }

   public void startApp() {
      // The save is read, parsed and sorted before the menu first shows the table, and the name
      // form's fields and the unlocked level are restored from it.
      this.saveData = SaveStore.load();
      this.nameEntryForm = new NameEntryForm();
      this.parseSaveData(this.saveData);
      this.nameEntryForm.populateFields();
      this.sortScores();
      this.menuIndex = 1;
      this.state = 0;
      // Layout uses a fixed 128 × 128 screen, not the canvas size.
      this.screenWidth = 128;
      this.screenHeight = 128;
      this.selectPressed = 5;
      this.menuMode = 2;
      // Needs gameCanvas, which the constructor creates.
      this.initGameState();

      try {
         this.loadMenuAssets(true, 1);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Every tick runs on the single Timer thread, so a blocking call inside a tick, such as the
      // download in ScorecardForm.fetchScores, delays all later ticks.
      TimerTask task = new TimerTask() {
         public final void run() {
            if (ChicagoWars.this.state == 10) {
               ChicagoWars.this.gameCanvas.tick();
            } else if (ChicagoWars.this.state == 12) {
               ChicagoWars.this.scorecardForm.tick();
            } else if (ChicagoWars.this.state == 11) {
               ChicagoWars.this.submitForm.tick();
            } else {
               ChicagoWars.this.menuCanvas.tick();
            }

         }
      };
      Timer timer = new Timer();
      timer.schedule(task, 0L, this.tickDelay);
      this.display.setCurrent(this.menuCanvas);
   }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   /**
    * Fills the six slots from "n0@s0/n1*s1~n2^s2(n3)s3!n4#s4%n5&s5", using the first occurrence of
    * each delimiter; for example, "Al@90/Bo*80~…" gives Al 90 and Bo 80. Any exception stops
    * parsing: slots already filled keep their new values and the rest keep their old ones.
    */
   final void parseSaveData(String data) {
      try {
         this.playerNames[0] = data.substring(0, data.indexOf('@'));
         this.playerScores[0] = Integer.parseInt(data.substring(data.indexOf('@') + 1, data.indexOf('/')));
         this.playerNames[1] = data.substring(data.indexOf('/') + 1, data.indexOf('*'));
         this.playerScores[1] = Integer.parseInt(data.substring(data.indexOf('*') + 1, data.indexOf('~')));
         this.playerNames[2] = data.substring(data.indexOf('~') + 1, data.indexOf('^'));
         this.playerScores[2] = Integer.parseInt(data.substring(data.indexOf('^') + 1, data.indexOf('(')));
         this.playerNames[3] = data.substring(data.indexOf('(') + 1, data.indexOf(')'));
         this.playerScores[3] = Integer.parseInt(data.substring(data.indexOf(')') + 1, data.indexOf('!')));
         this.playerNames[4] = data.substring(data.indexOf('!') + 1, data.indexOf('#'));
         this.playerScores[4] = Integer.parseInt(data.substring(data.indexOf('#') + 1, data.indexOf('%')));
         this.playerNames[5] = data.substring(data.indexOf('%') + 1, data.indexOf('&'));
         this.playerScores[5] = Integer.parseInt(data.substring(data.indexOf('&') + 1, data.length()));
      } catch (Exception e) {
      }

   }

   /**
    * Online top-ten screen. tick adds a wait line and downloads nine ticks later, parseScores
    * rebuilds the form as a list, and Back returns to the menu.
    */
   final class ScorecardForm extends Form implements CommandListener {
      private final ChicagoWars outer;   
      private Command backCommand;
      private String rawScores;
      /**
       * Up to 11 rows of name and score.
       */
      private String[][] scorecardRows;
      private Alert errorAlert;
      /**
       * 0 means idle. From 1 it counts ticks: 1 adds the wait line, 10 downloads, and parseScores
       * sets it back to 0.
       */
      int updateTicks;

      ScorecardForm() {
         super("Scorecard");
         outer=ChicagoWars.this;
         this.backCommand = new Command("Back", Command.BACK, 1);
         this.errorAlert = new Alert("Connection Error");
         this.errorAlert.setString("Couldn't retirve data from the server.");
         this.errorAlert.setType(AlertType.ERROR);
         this.errorAlert.setTimeout(3000);
         this.setCommandListener(this);
      }

      public final void tick() {
         if (this.updateTicks == 10) {
            this.fetchScores();
         }

         if (this.updateTicks == 1) {
            this.append("Please wait while retrieving online scores...");
         }

         if (this.updateTicks > 0) {
            ++this.updateTicks;
         }

      }

      /**
       * Reads the response into rawScores, one char per byte. A known length is read until that many
       * bytes have come; otherwise bytes are read until end of stream. Any exception returns to the
       * main menu behind an error alert shown for 3 s, and the form is cleared. The stream and the
       * connection are closed either way.
       */
      private void fetchScores() {
         HttpConnection connection = null;
         InputStream inputStream = null;
         try {
            this.scorecardRows = new String[11][2];
            this.rawScores = "";
            String serverUrl = "http://scores.example/backend/globalhighscore.asp?game=CHICAGOWARS&series=N40&top=10";
            inputStream = (connection = (HttpConnection)Connector.open(serverUrl)).openInputStream();
            connection.getType();
            int length = (int)connection.getLength();
            connection.getResponseCode();
            if (length > 0) {
               byte[] rawData = new byte[length];
               int read = 0;
               int in;
               while(read < length && (in = inputStream.read(rawData, read, length - read)) != -1) {
                  read += in;
               }

               for(int i = 0; i < rawData.length; ++i) {
                  this.rawScores = (new StringBuffer()).append(this.rawScores).append((char)rawData[i]).toString();
               }
            } else {
               int in;
               while((in = inputStream.read()) != -1) {
                  this.rawScores = (new StringBuffer()).append(this.rawScores).append((char)in).toString();
               }
            }

            this.parseScores();
         } catch (Exception e) {
            outer.state = 2;
            outer.display.setCurrent(this.errorAlert, outer.menuCanvas);
            
            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            e.printStackTrace();
         } finally {
            try {
               if (inputStream != null) {
                  inputStream.close();
               }

               if (connection != null) {
                  connection.close();
               }
            } catch (Exception e) {
            }
         }

      }

      /**
       * Splits rawScores at each "~~", alternating between the name and score columns and moving
       * to the next row after a score: "Al~~90~~Bo~~80" gives rows [Al, 90] and [Bo, 80]. The form
       * is then rebuilt as a "Top 10 scores" list of rows with a name, and Back is added even if
       * parsing threw.
       */
      private void parseScores() {
         try {
            // Removes the wait line added on tick 1.
            this.delete(0);
            int rowIndex = 0;
            int colIndex = 0;
            this.scorecardRows[0][0] = "";

            for(int i = 0; i < this.rawScores.length(); ++i) {
               if (this.rawScores.charAt(i) == '~' && this.rawScores.charAt(i + 1) == '~') {
                  if (colIndex == 1) {
                     ++rowIndex;
                     colIndex = 0;
                  } else {
                     ++colIndex;
                  }

                  this.scorecardRows[rowIndex][colIndex] = "";
                  ++i;
               } else {
                  this.scorecardRows[rowIndex][colIndex] = (new StringBuffer()).append(this.scorecardRows[rowIndex][colIndex]).append(this.rawScores.charAt(i)).toString();
               }
            }

            try {
               while(this.size() > 0) {
                  this.delete(this.size() - 1);
               }
            } catch (Exception e) {
            }

            this.append("Top 10 scores\n");

            for(int i = 0; i < 10; ++i) {
               if (this.scorecardRows[i][0].length() != 0 && this.scorecardRows[i][0] != "null") {
                  this.append((new StringBuffer()).append("").append(i + 1).append(". ").append(this.scorecardRows[i][0]).append(" - ").append(this.scorecardRows[i][1]).append("\n").toString());
               }

               // Zero stops tick from counting further.
               this.updateTicks = 0;
            }
         } catch (Exception e) {
         }

         this.addCommand(this.backCommand);
      }

      public final void commandAction(Command command, Displayable displayable) {
         // Back returns to the main menu and empties the form and its command.
         if (command == this.backCommand) {
            outer.state = 2;
            outer.display.setCurrent(outer.menuCanvas);
            
            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            this.removeCommand(this.backCommand);
         }

      }
   }

   /**
    * Shows the entered details and sends the score by HTTP GET after OK. tick delays the send by
    * nine ticks so the wait line can show first.
    */
   final class SubmitScoreForm extends Form implements CommandListener {
      private final ChicagoWars outer;
      private Command okCommand;
      private Command retryCommand;
      private Command cancelCommand;
      /**
       * 0 means idle. After OK or Try Again it counts ticks from 1 and sends on reaching 10.
       */
      public int submitState;
      /**
       * Presses since the last reset. Only the first press starts a send, so further presses while
       * waiting do nothing.
       */
      private int attempts;
      private String submittedName;
      HttpConnection connection;

      SubmitScoreForm() {
         super("Submit Points");
         outer=ChicagoWars.this;
         this.okCommand = new Command("OK", Command.SCREEN, 1);
         this.retryCommand = new Command("Try Again", Command.SCREEN, 1);
         this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
         this.addCommand(this.cancelCommand);
         this.setCommandListener(this);
      }

      public final void tick() {
         if (this.submitState > 0) {
            ++this.submitState;
         }

         if (this.submitState == 10) {
            this.submitScore();
         }

      }

      // Percent-encodes a query parameter value as UTF-8.
      private String encodeParam(String value) {
         byte[] bytes;
         try {
            // If UTF-8 is not supported, the platform's default encoding is used.
            bytes = value.getBytes("UTF-8");
         } catch (Exception e) {
            bytes = value.getBytes();
         }

         StringBuffer out = new StringBuffer();
         for (int i = 0; i < bytes.length; ++i) {
            int ch = bytes[i] & 0xFF;
            // Letters, digits and - _ . @ pass through; every other byte becomes %XX in upper-case
            // hex. For example, a space gives %20, and 'é' (UTF-8 bytes C3 A9) gives %C3%A9.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '@') {
               out.append((char) ch);
            } else {
               out.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 15));
            }
         }
         return out.toString();
      }

      /**
       * Spaces in the name become '_' before encoding. getResponseCode sends the request, or throws
       * when it cannot; the body is not read. A status other than 200 OK counts as a failure.
       * Success closes the connection, clears the form and returns to the main menu. Any exception
       * shows "Connection Failed" with Try Again.
       */
      private void submitScore() {
         try {
            // Query parameters: game, the name with spaces turned into '_', score, series, email
            // and country, each user value percent-encoded.
            String serverUrl = (new StringBuffer()).append("http://scores.example/backend/scoresubmission.asp?game=CHICAGOWARS&name=").append(this.encodeParam(this.submittedName.replace(' ', '_'))).append("&score=").append(outer.score).append("&series=N40").append("&email=").append(this.encodeParam(outer.emailField.getString())).append("&country=").append(this.encodeParam(outer.countryField.getString())).toString();
            System.out.println(serverUrl);
            this.connection = (HttpConnection)Connector.open(serverUrl);
            if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
               throw new IOException();
            }

            this.connection.close();
            this.connection = null;

            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            this.removeCommand(this.okCommand);
            this.removeCommand(this.retryCommand);
            outer.state = 2;
            outer.display.setCurrent(outer.menuCanvas);
         } catch (Exception e) {
            // On failure, OK is replaced by Try Again, the form shows only "Connection Failed",
            // and attempts is reset so the retry press is accepted.
            this.removeCommand(this.okCommand);
            this.addCommand(this.retryCommand);

            while(this.size() >= 1) {
               this.delete(this.size() - 1);
            }

            this.attempts = 0;
            this.append("Connection Failed\n");
            if (this.connection != null) {
               try {
                  this.connection.close();
               } catch (Exception ignored) {
               }

               this.connection = null;
            }

         }
      }

      public final void commandAction(Command command, Displayable displayable) {
         // Cancel closes any open connection, rewrites the save's level through buildSaveString
         // and returns to the main menu.
         if (command == this.cancelCommand) {
            if (this.connection != null) {
               try {
                  this.connection.close();
               } catch (Exception e) {
               }

               this.connection = null;
            }

            while(this.size() > 0) {
               this.delete(this.size() - 1);
            }

            this.removeCommand(this.okCommand);
            this.removeCommand(this.retryCommand);
            outer.nameEntryForm.buildSaveString();
            outer.state = 2;
            outer.display.setCurrent(outer.menuCanvas);
            this.attempts = 0;
         } else if (command == this.okCommand) {
            ++this.attempts;
            if (this.attempts == 1) {
               this.submitState = 1;
               this.append("Submiting your score please wait...");
            }
         } else if (command == this.retryCommand) {
            // Try Again keeps the first item, the failure line, and adds the wait line.
            ++this.attempts;
            if (this.attempts == 1) {
               this.submitState = 1;

               while(this.size() > 1) {
                  this.delete(this.size() - 1);
               }

               this.append("Submiting your score please wait...");
            }
         }

      }

      /**
       * Prepares a new submission: resets both counters, keeps a copy of the name for the URL,
       * lists name, email, country and the current score, and adds OK.
       */
      public final void setScoreInfo(int score, String name) {
         this.submitState = 0;
         this.attempts = 0;
         this.submittedName = new String(name);
         this.append((new StringBuffer()).append("Name: ").append(name).append("\nEmail: ").append(outer.emailField.getString()).append("\nContrystr: ").append(outer.countryField.getString()).append("\nScore: ").append(outer.score).append("\n").toString());
         this.addCommand(this.okCommand);
      }
   }

   /**
    * Name, email and country entry shown after a game; its text fields are the shared ones on the
    * outer object.
    */
   final class NameEntryForm extends Form implements CommandListener {
      private final ChicagoWars outer;
      private Command okCommand;
      private Command cancelCommand;
      /**
       * Fields split from the save tail by populateFields. Slots a split does not reach keep their
       * earlier values, and a null slot empties its text field.
       */
      String[] savedFields;

      NameEntryForm() {
         super("Submit Your Score");
         outer=ChicagoWars.this;
         this.savedFields = new String[4];
         this.okCommand = new Command("OK", Command.SCREEN, 1);
         this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
         // Maximum lengths are 10, 20 and 15.
         outer.nameField = new TextField("Your name:", "", 10, TextField.ANY);
         outer.emailField = new TextField("Email:", "", 20, TextField.EMAILADDR);
         outer.countryField = new TextField("Country", "", 15, TextField.ANY);
         this.addCommand(this.okCommand);
         this.addCommand(this.cancelCommand);
         this.append(outer.nameField);
         this.append(outer.emailField);
         this.append(outer.countryField);
         this.setCommandListener(this);
      }

      /**
       * Restores the fields from the save tail after '$'. "Al::x::y::^^2" fills name Al, email x
       * and country y, and the digits after "^^" set unlockedLevel. savedFields has four slots, so
       * the tail may hold at most four "::" separators. With no '$', the whole save string is
       * split.
       */
      public final void populateFields() {
         if (outer.saveData != null && outer.saveData != "") {

            outer.savePart = outer.saveData.substring(outer.saveData.indexOf("$") + 1, outer.saveData.length());
            if (outer.saveData.indexOf("^^") != -1) {
               // The text after '^^' must be digits only; anything else makes parseInt throw out
               // of this method.
               outer.unlockedLevel = Integer.parseInt(outer.saveData.substring(outer.saveData.indexOf("^^") + 2, outer.saveData.length()));
            }

            // Each pass takes the text before the next "::". The piece after the last "::" is
            // dropped, which in a saved tail is the '^^' level part.
            for(int i = 0; outer.savePart.indexOf("::") != -1; ++i) {
               this.savedFields[i] = outer.savePart.substring(0, outer.savePart.indexOf("::"));
               outer.savePart = outer.savePart.substring(outer.savePart.indexOf("::") + 2);
            }

            outer.nameField.setString(this.savedFields[0]);
            outer.emailField.setString(this.savedFields[1]);
            outer.countryField.setString(this.savedFields[2]);
         }

      }

      /**
       * Rewrites the level after "^^". level 4 is stored as 3, and a level below unlockedLevel
       * is raised to it. Without an existing "^^" part, a tail with empty fields such as
       * "$::::::^^1" is appended.
       */
      protected final void buildSaveString() {
         int diffIndex = outer.saveData != null ? outer.saveData.indexOf("^^") : -1;
         if (outer.saveData != null && outer.saveData != "" && diffIndex > 0) {
            if (outer.level == 4) {
               outer.level = 3;
            }

            if (outer.unlockedLevel > outer.level) {
               outer.level = outer.unlockedLevel;
            }

            String data = outer.saveData.substring(0, diffIndex);
            outer.saveData = (new StringBuffer()).append(data).append("^^").append(outer.level).toString();
         } else {
            if (outer.level == 4) {
               outer.level = 3;
            }

            if (outer.unlockedLevel > outer.level) {
               outer.level = outer.unlockedLevel;
            }

            outer.saveTail = (new StringBuffer()).append("::::::^^").append(outer.level).toString();
            outer.saveData = (new StringBuffer()).append(outer.saveData).append("$").append(outer.saveTail).toString();
         }

         // Writes the rebuilt string through SaveStore.
         SaveStore.save(outer.saveData);
      }

      /**
       * OK with an empty name does nothing. Otherwise the score goes into slot 5, the table is
       * sorted, and the save is rebuilt in parseSaveData's format followed by
       * "$name::email::country::^^level". submitting then decides between score submission (state
       * 11) and the main menu.
       */
      public final void commandAction(Command command, Displayable displayable) {
         if (command == this.okCommand) {
            if (outer.nameField.getString().length() == 0) {
               return;
            }

            outer.playerName = outer.nameField.getString();
            outer.playerScores[5] = outer.score;
            outer.playerNames[5] = outer.playerName;
            outer.menuActive = 1;
            outer.menuPainted = 0;
            outer.sortScores();
            // Built after the sort, so the saved table is in sorted order, in the layout
            // parseSaveData reads.
            outer.saveData = (new StringBuffer()).append(outer.playerNames[0]).append("@").append(outer.playerScores[0]).append("/").append(outer.playerNames[1]).append("*").append(outer.playerScores[1]).append("~").append(outer.playerNames[2]).append("^").append(outer.playerScores[2]).append("(").append(outer.playerNames[3]).append(")").append(outer.playerScores[3]).append("!").append(outer.playerNames[4]).append("#").append(outer.playerScores[4]).append("%").append(outer.playerNames[5]).append("&").append(outer.playerScores[5]).toString();
            // Same rule as buildSaveString: 4 is stored as 3, and a level below unlockedLevel
            // is raised to it.
            if (outer.level == 4) {
               outer.level = 3;
            }

            if (outer.unlockedLevel > outer.level) {
               outer.level = outer.unlockedLevel;
            }

            outer.saveTail = (new StringBuffer()).append(outer.nameField.getString()).append("::").append(outer.emailField.getString()).append("::").append(outer.countryField.getString()).append("::").append("^^").append(outer.level).toString();
            outer.saveData = (new StringBuffer()).append(outer.saveData).append("$").append(outer.saveTail).toString();
            SaveStore.save(outer.saveData);
            outer.framesDrawn = 0;
            outer.menuActive = 1;
            if (outer.submitting) {
               outer.state = 11;
               outer.menuActive = 1;
               outer.menuPainted = 0;
               // A new SubmitScoreForm for each submission; state 11 routes the ticks to it.
               outer.submitForm = outer.new SubmitScoreForm();
               outer.submitForm.setScoreInfo(outer.score, outer.playerName);
               outer.display.setCurrent(outer.submitForm);
            } else {
               outer.state = 2;
               outer.menuActive = 1;
               outer.menuPainted = 0;
               outer.display.setCurrent(outer.menuCanvas);
            }
         } else if (command == this.cancelCommand) {
            // Cancel returns to the main menu without saving.
            outer.state = 2;
            outer.menuActive = 1;
            outer.menuPainted = 0;
            outer.display.setCurrent(outer.menuCanvas);
         }

      }
   }
}
