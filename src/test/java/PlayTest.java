/*
 * Plays a new game through the emulator and checks what the game does on its own and on keys: the
 * level banner, level 1's map, goodies and traps, drifting and steering, pause, the in-game menu,
 * cleared levels and game over with the high-score table. The helpers read the canvas's fields by
 * reflection. To reach late events quickly, tests overwrite fields such as score and level, or the
 * balloon's position. Every test starts from toMenu or newGame, but the record store keeps Ann's
 * best score from one test to the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A game from the menu: level 1's map, goodies, traps, the end of a level, pause and the in-game
 * menu.
 */
public class PlayTest extends Emulator
{
	@BeforeClass
	public static void startMIDlet()
	{
		start();
	}

	/**
	 * Each cell holds a tile code. The sprites grid has an animation at the same row and column
	 * wherever one is placed.
	 */
	static char[][] map()
	{
		return (char[][])game("levelMap");
	}

	static AnimatedSprite[][] sprites()
	{
		return (AnimatedSprite[][])game("sprites");
	}

	static int score()
	{
		return ((Integer)game("score")).intValue();
	}

	static int level()
	{
		return ((Integer)game("level")).intValue();
	}

	/** The player's score in the table read back from the record store, or 0 when not on it. */
	static int tableScore()
	{
		// A new HighScores loads the saved table, so this reads the record store and not the
		// game's table in memory. The table always has six rows.
		HighScores table = new HighScores((NameEntryForm)game("scoreForm"), 176, 208, Font.getDefaultFont());
		Vector entries = (Vector)get(table, "entries");
		assertEquals(6, entries.size());
		// -1 means the entered name is not in the table.
		int i = table.indexOfPlayer();
		return i == -1 ? 0 : ((ScoreEntry)entries.elementAt(i)).score;
	}

	/** Puts the balloon at the end of the map, where the level is cleared. */
	static void toEndOfLevel() throws InterruptedException
	{
		waitFor("the end of the level", 2000, () -> {
			// The position is set again on every poll, not just once, so the balloon stays at the
			// end even while the game loop moves it, until the state becomes 8.
			hero().setPosition(7680, 48);
			return state() == 8;
		});
	}

	@Test
	public void newGameShowsBannerThenPlaysLevelOneWithSteering() throws InterruptedException
	{
		toMenu();
		select(1);
		waitState(5, 1000);
		// The start of the banner is timed, so a later check can show that the banner lasted more
		// than 2.5 seconds.
		long banner = System.currentTimeMillis();
		assertEquals(1, level());
		assertEquals(5, map()[1][6]);
		assertTrue(sprites()[1][6] instanceof OneShotAnimation);
		assertTrue(sprites()[1][20] instanceof LoopingAnimation);
		assertNull(sprites()[0][0]);
		// The play track is chosen during the banner, but it is only found started once play
		// begins.
		assertEquals("bkgm.mid", get(game("musicPlayer"), "track"));
		// the start is a map place, whatever the play area's offset on the screen (0, 6 here)
		assertEquals(10, hero().getX());
		assertEquals(42, hero().getY());

		waitState(6, 5000);
		assertTrue(System.currentTimeMillis() - banner > 2500);
		assertEquals(Player.STARTED, music());
		Object scenery = game("scenery");
		// Without input, the balloon drifts right at a constant height while the scenery's offset
		// changes.
		int x = hero().getX(), y = hero().getY();
		int scroll = ((Integer)get(scenery, "offsetX")).intValue();
		waitFor("the balloon to drift right", 1000, () -> hero().getX() > x + 20);
		assertEquals(y, hero().getY());
		assertTrue(((Integer)get(scenery, "offsetX")).intValue() != scroll);

		// hold releases each key as soon as the move is seen.
		hold(Canvas.KEY_NUM8, "the balloon to go down", () -> hero().getY() > y + 10);
		int low = hero().getY();
		hold(Canvas.KEY_NUM2, "the balloon to go up", () -> hero().getY() < low - 10);
	}

	@Test
	public void goodyIsHiddenAndScoresItsColumnWithPickupSound() throws InterruptedException
	{
		toMenu();
		// Item 3 toggles sound, so it is chosen only when sound is off.
		if (!settings().soundOn)
			select(3);
		assertTrue(settings().soundOn);
		// The listener is added before the game starts, so the event from the first pickup is not
		// missed. Player events arrive as strings such as endOfMedia.
		Vector events = new Vector();
		((Player)game("pickupSound")).addPlayerListener((player, event, data) -> events.addElement(event));

		newGame();
		AnimatedSprite goody = sprites()[1][6];
		// The points are the goody's frame column plus one, read before the pickup: column 2 would
		// give 3 points.
		int points = goody.getColumn() + 1;
		waitFor("the goody", 3000, () -> !goody.isVisible());
		assertEquals(points, score());
		waitFor("the pickup sound", 3000, () -> events.contains("endOfMedia"));
	}

	@Test
	public void trapPopsBalloonAndLastEnergyEndsGameOnTheTable() throws InterruptedException
	{
		newGame();
		ProgressBar energy = (ProgressBar)game("energyBar");
		assertEquals(3, energy.getValue());
		waitFor("the trap", 8000, () -> hero().isPopped());
		// The pop alone takes no energy. The point is taken once the balloon starts its run again.
		assertEquals(3, energy.getValue());
		waitFor("the run to start again", 8000, () -> !hero().isPopped());
		assertEquals(2, energy.getValue());
		// The restart puts the balloon back near the left edge and shows the goody it took
		// earlier.
		assertTrue(hero().getX() < 40);
		assertTrue(sprites()[1][6].isVisible());
		assertEquals(6, state());

		// above the high-score test's, so that it replaces Ann's entry whatever ran before
		int before = tableScore();
		set(canvas, "score", Integer.valueOf(1000));
		// The remaining energy runs out on the same trap. State 7 follows, and then the table as
		// state 11.
		waitState(7, 30000);
		assertEquals(0, energy.getValue());
		int score = score();
		// A score above Ann's saved one makes the game over save it, so the row read back holds
		// exactly this score.
		assertTrue(score > before);
		waitState(11, 5000);
		assertEquals(score, tableScore());
	}

	@Test
	public void levelClearedLeadsToNextLevelAndLevelTenToWinAndCredits() throws InterruptedException
	{
		newGame();
		waitFor("the goody", 3000, () -> score() > 0);
		// Row 3 is copied first, so the next level's map can be shown to differ.
		char[] row = (char[])map()[3].clone();
		toEndOfLevel();
		assertTrue(((Boolean)game("levelWon")).booleanValue());
		waitState(5, 5000);
		assertEquals(2, level());
		assertFalse(new String(row).equals(new String(map()[3])));

		waitState(6, 5000);
		set(canvas, "level", Integer.valueOf(10));
		// With the level set to 10, clearing it leads to the credits (state 10) instead of a
		// banner and ends the game. 5 then leaves for the high scores.
		toEndOfLevel();
		waitState(10, 5000);
		assertFalse(((Boolean)game("inGame")).booleanValue());
		press(Canvas.KEY_NUM5);
		waitState(11, 2000);
	}

	@Test
	public void poundPausesAndRestartsTheGameAndMusic() throws InterruptedException
	{
		newGame();
		// # pauses the game: the music drops back to prefetched, the balloon stands still and the
		// Paused text blinks.
		hold(Canvas.KEY_POUND, "pause", () -> ((Boolean)game("paused")).booleanValue());
		assertEquals(Player.PREFETCHED, music());
		int x = hero().getX();
		boolean blink = ((Boolean)game("blinkOn")).booleanValue();
		waitFor("Paused to blink", 2000, () -> ((Boolean)game("blinkOn")).booleanValue() != blink);
		assertEquals(x, hero().getX());

		hold(Canvas.KEY_POUND, "the game to go on", () -> !((Boolean)game("paused")).booleanValue());
		assertEquals(Player.STARTED, music());
		waitFor("the balloon to move", 1000, () -> hero().getX() > x);
	}

	@Test
	public void starOpensMenuWithResumeBackToTheGame() throws InterruptedException
	{
		newGame();
		// a steering key released in play does not move the menu's selection
		int y = hero().getY();
		// The key is held in play and released there. The selection of 0 checked below shows the
		// release did not reach the menu.
		hold(Canvas.KEY_NUM8, "the balloon to go down", () -> hero().getY() > y);
		// In a game, * opens the menu with item 0, Resume, selected and switches to the menu
		// track.
		hold(Canvas.KEY_STAR, "the menu", () -> state() == 4);
		assertTrue(((Menu)game("menu")).inGame);
		assertEquals(0, selected());
		assertEquals("menu.mid", get(game("musicPlayer"), "track"));
		// in a game, the selection wraps through Resume
		press(Canvas.KEY_NUM2);
		assertEquals(8, selected());
		press(Canvas.KEY_NUM8);
		assertEquals(0, selected());

		int x = hero().getX();
		// 5 on Resume returns to play with the play track, and the balloon moves on.
		press(Canvas.KEY_NUM5);
		waitState(6, 1000);
		assertEquals("bkgm.mid", get(game("musicPlayer"), "track"));
		waitFor("the balloon to move on", 1000, () -> hero().getX() > x);
	}

	@Test
	public void highScoresShowTheTableSavedInTheRecordStore() throws InterruptedException
	{
		newGame();
		int before = tableScore();
		set(canvas, "score", Integer.valueOf(500));
		toEndOfLevel();
		hold(Canvas.KEY_STAR, "the menu", () -> state() == 4);
		select(4);
		waitState(11, 2000);
		// Math.max allows for an earlier test having saved a higher score for Ann. Only her best
		// is kept, and it is first in the table.
		assertEquals(Math.max(before, 500), tableScore());
		assertEquals(0, ((HighScores)game("highScores")).indexOfPlayer());
		press(Canvas.KEY_NUM5);
		waitState(4, 2000);
	}
}
