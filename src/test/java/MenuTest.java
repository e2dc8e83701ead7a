/*
 * Checks the menu reached outside a game: how the selection wraps, the music and sound toggles
 * with their saved settings, the controls help, the how-to-play alert and the credits scroll. One
 * MIDlet, started once for the class, serves every test, and backToMenu returns to state 4 before
 * each, so the tests do not depend on their order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu out of a game, and the items that lead from it and back.
 */
public class MenuTest extends Emulator
{
	@BeforeClass
	public static void startMIDlet()
	{
		start();
	}

	/**
	 * toMenu reaches state 4 from the title, from the help or credits screens, or from play.
	 */
	@Before
	public void backToMenu() throws InterruptedException
	{
		toMenu();
	}

	@Test
	public void menuWrapsAndHidesResumeOutOfGame() throws InterruptedException
	{
		// Out of a game, the selection runs only from 1 to 8.
		assertFalse(((Menu)game("menu")).inGame);
		// Nine presses are enough to reach item 8 from any starting selection.
		for (int i = 0; i < 9 && selected() != 8; i++)
			press(Canvas.KEY_NUM8);
		assertEquals(8, selected());
		// Down from 8 wraps to 1, skipping item 0.
		press(Canvas.KEY_NUM8);
		assertEquals(1, selected());
		// Up from 1 wraps back to 8, and the state stays 4 throughout.
		press(Canvas.KEY_NUM2);
		assertEquals(8, selected());
		assertEquals(4, state());
	}

	@Test
	public void musicToggleSwitchesLabelPlayerAndSavedSetting() throws InterruptedException
	{
		// The array is the game's own, so the waits below see each label change as it happens.
		String[] items = (String[])game("menuItems");
		assertEquals("menu.mid", get(game("musicPlayer"), "track"));
		assertEquals(Player.STARTED, music());

		select(2);
		// the label changes just before the music stops
		waitFor("Music Off", 2000, () -> "Music Off".equals(items[2]) && music() == Player.PREFETCHED);
		// A fresh Settings reads the record store, so this checks the saved value and not the
		// game's copy.
		assertFalse(new Settings().musicOn);

		// The second toggle restores music on, so later tests still find the menu track started.
		select(2);
		waitFor("Music On", 2000, () -> "Music On".equals(items[2]) && music() == Player.STARTED);
		assertTrue(new Settings().musicOn);
	}

	@Test
	public void soundToggleSwitchesLabelAndSavedSetting() throws InterruptedException
	{
		String[] items = (String[])game("menuItems");
		// Sound starts off, so the first toggle turns it on and the second leaves it off again.
		select(3);
		waitFor("Sound On", 2000, () -> "Sound On".equals(items[3]));
		// settings() is the game's live copy, and new Settings() is what was saved.
		assertTrue(settings().soundOn);
		assertTrue(new Settings().soundOn);

		select(3);
		waitFor("Sound Off", 2000, () -> "Sound Off".equals(items[3]));
		assertFalse(new Settings().soundOn);
	}

	@Test
	public void gameControlsShowHelpUntilFive() throws InterruptedException
	{
		select(5);
		waitState(9, 2000);
		// The pause shows that the help screen stays up until 5 is pressed.
		Thread.sleep(200);
		assertEquals(9, state());
		press(Canvas.KEY_NUM5);
		waitState(4, 2000);
	}

	@Test
	public void howToPlayAlertIsDismissedBackToMenu() throws InterruptedException
	{
		select(6);
		waitFor("the alert", 2000, () -> display.getCurrent() instanceof Alert);
		Alert alert = (Alert)display.getCurrent();
		assertEquals("How to play", alert.getTitle());
		assertEquals(Strings.getString(Strings.STR_OVERVIEW), alert.getString());
		assertEquals(Alert.FOREVER, alert.getTimeout());

		((CommandListener)get(alert, "listener")).commandAction(Alert.DISMISS_COMMAND, alert);
		// The dismissal goes straight to the alert's listener field, and the game then puts the
		// canvas back without leaving the menu.
		waitFor("the canvas", 2000, () -> display.getCurrent() == canvas);
		assertEquals(4, state());
	}

	@Test
	public void creditsScrollUpWrapAndFiveReturns() throws InterruptedException
	{
		select(7);
		waitState(10, 2000);
		int y = ((Integer)game("creditsY")).intValue();
		// The test waits for more than five pixels of upward movement, which takes several scroll
		// steps rather than one.
		waitFor("the credits to scroll up", 2000, () -> ((Integer)game("creditsY")).intValue() < y - 5);

		// near the end of the scroll, the text starts again from the bottom
		set(canvas, "creditsY", Integer.valueOf(-1000));
		waitFor("the credits to wrap", 2000, () -> ((Integer)game("creditsY")).intValue() > 100);
		press(Canvas.KEY_NUM5);
		waitState(4, 2000);
	}
}
