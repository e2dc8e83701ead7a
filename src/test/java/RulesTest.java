/*
 * Checks the game's building blocks one by one inside a started MIDlet, which supplies a display,
 * record stores and media. It covers high-score order and replacement, the defaults when record
 * stores fail, sprite frame sizes, the energy bar's range, a popped balloon's animation and energy
 * cost, and how the music player handles tracks. Tables, sprites and players are built fresh in
 * each test, while the energy bar is the running game's own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * The rules the jobs rest on, inside the started MIDlet, which gives them a display, record stores
 * and media.
 */
public class RulesTest extends Emulator
{
	@BeforeClass
	public static void startMIDlet() throws InterruptedException
	{
		start();
		// toMenu gets past the title and the name form before any test runs.
		toMenu();
	}

	/** Enters the name in the table's form, as the player does, and adds the score under it. */
	static void addScore(HighScores table, String name, int score) throws InterruptedException
	{
		NameEntryForm form = (NameEntryForm)get(table, "nameEntry");
		// enterName works on whatever the display shows, so the table's form must be current
		// first.
		display.setCurrent(form);
		waitFor("the name form", 2000, () -> display.getCurrent() == form);
		enterName(name);
		table.addScore(score);
	}

	/**
	 * Renders the rows as name and score pairs joined by commas, in the form the asserts compare.
	 */
	static String table(HighScores table)
	{
		StringBuffer text = new StringBuffer();
		Vector entries = (Vector)get(table, "entries");
		for (int i = 0; i < entries.size(); i++)
		{
			ScoreEntry entry = (ScoreEntry)entries.elementAt(i);
			text.append(entry.name).append(' ').append(entry.score).append(i < entries.size() - 1 ? "," : "");
		}
		return text.toString();
	}

	@Test
	public void highScoresKeepOrderOneEntryANameAndTheBest() throws InterruptedException
	{
		HighScores table = new HighScores(new NameEntryForm(display, canvas), 176, 208, Font.getDefaultFont());
		addScore(table, "Bo", 20);
		addScore(table, "Cy", 30);
		addScore(table, "Di", 20);
		// equal scores keep the older entry first
		assertEquals("Cy 30,Bo 20,Di 20,Noname 0,Noname 0,Noname 0", table(table));

		// a known name, case ignored, is replaced only by a higher score
		addScore(table, "bo", 10);
		assertEquals("Cy 30,Bo 20,Di 20,Noname 0,Noname 0,Noname 0", table(table));
		addScore(table, "BO", 40);
		assertEquals("BO 40,Cy 30,Di 20,Noname 0,Noname 0,Noname 0", table(table));

		// a new name must beat the last entry, which it pushes out
		addScore(table, "Ed", 5);
		// Ed, Fa and Gu fill the three Noname rows, each of them beating the 0 at the bottom.
		addScore(table, "Fa", 6);
		addScore(table, "Gu", 7);
		assertEquals("BO 40,Cy 30,Di 20,Gu 7,Fa 6,Ed 5", table(table));
		// Hy's 5 only ties the last row, Ed 5, so it is left out. Io's 6 beats Ed and lands after
		// Fa 6, the older equal score.
		addScore(table, "Hy", 5);
		assertEquals("BO 40,Cy 30,Di 20,Gu 7,Fa 6,Ed 5", table(table));
		addScore(table, "Io", 6);
		assertEquals("BO 40,Cy 30,Di 20,Gu 7,Fa 6,Io 6", table(table));
	}

	@Test
	public void recordStoresThatCannotBeOpenedLeaveTheDefaults()
	{
		Common emulator = (Common)MIDletBridge.getMicroEmulator();
		RecordStoreManager stores = emulator.getRecordStoreManager();
		// Every call to the replacement manager throws. It is put back in finally so the other
		// tests keep their storage.
		emulator.setRecordStoreManager((RecordStoreManager)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {RecordStoreManager.class}, (proxy, method, args) -> {
					throw new RecordStoreException("no storage");
				}));
		try
		{
			// With no storage, Settings falls back to music on and sound off, and save does not
			// throw.
			Settings settings = new Settings();
			assertTrue(settings.musicOn);
			assertFalse(settings.soundOn);
			settings.save();

			HighScores table = new HighScores(new NameEntryForm(display, canvas), 176, 208, Font.getDefaultFont());
			// The table likewise falls back to six Noname 0 rows and saves without throwing.
			assertEquals("Noname 0,Noname 0,Noname 0,Noname 0,Noname 0,Noname 0", table(table));
			table.save();
		}
		finally
		{
			emulator.setRecordStoreManager(stores);
		}
	}

	@Test
	public void spriteGridRefusesCountsBelowOneAndFramesUnderAPixel()
	{
		Sprite sprite = new Sprite();
		sprite.setImage(Image.createImage(10, 12));
		// With a 10 by 12 image, counts must run from 1 up to the image's size in pixels, so 0,
		// 13, -1 and 11 are refused and the frame stays the whole image.
		assertFalse(sprite.setRows(0));
		assertFalse(sprite.setRows(13));
		assertFalse(sprite.setColumns(-1));
		assertFalse(sprite.setColumns(11));
		assertEquals(12, sprite.getFrameHeight());
		assertEquals(10, sprite.getFrameWidth());
		assertTrue(sprite.setRows(5));
		assertTrue(sprite.setColumns(10));
		// 5 rows over 12 pixels give frames 2 high, with the remainder dropped, and 10 columns
		// over 10 pixels give frames 1 wide.
		assertEquals(2, sprite.getFrameHeight());
		assertEquals(1, sprite.getFrameWidth());

		// a base sprite's one frame is its whole image
		SpriteBase base = new SpriteBase();
		base.image = Image.createImage(10, 12);
		Rect bounds = new Rect();
		base.getBounds(bounds);
		assertEquals(10, bounds.right);
		assertEquals(12, bounds.bottom);
	}

	@Test
	public void energyBarClampsToZeroThroughThree()
	{
		// The bar's maximum is 3, and values outside the range are clamped rather than refused.
		ProgressBar bar = new ProgressBar(0, 0, 40, 4, 255, 255, 255, 0, 0, 255, 3);
		bar.setValue(5);
		assertEquals(3, bar.getValue());
		bar.setValue(-1);
		assertEquals(0, bar.getValue());
	}

	@Test
	public void poppedBalloonRunsThroughItsRowsThenTakesOneEnergyPointOnce()
	{
		// The balloon takes its point from the canvas's energy bar, so the game's own bar is reset
		// here.
		ProgressBar energy = (ProgressBar)game("energyBar");
		energy.setValue(3);
		Balloon balloon = new Balloon(canvas, (Image)game("playerImage"));
		balloon.setPosition(10, 48);
		balloon.pop();
		assertTrue(balloon.isPopped());
		int row = 0;
		for (int i = 0; i < 500 && !balloon.isFinished(); i++)
		{
			// Up to 500 updates leave room for the animation, and each update may move it on by
			// one row at most.
			balloon.update(30);
			int now = ((Integer)get(balloon, "row")).intValue();
			assertTrue(now == row || now == row + 1);
			row = now;
			// Energy stays 3 until the balloon is finished, and is 2 from then on.
			assertEquals(3, energy.getValue() + (balloon.isFinished() ? 1 : 0));
		}
		assertTrue(balloon.isFinished());
		assertEquals(4, row);
		// More updates after the end must not take a second point.
		for (int i = 0; i < 100; i++)
			balloon.update(30);
		assertEquals(2, energy.getValue());
	}

	@Test
	public void musicChoosesATrackWithoutStartingItAndStartsAndStopsIt()
	{
		MusicPlayer music = new MusicPlayer();
		music.playTrack("menu.mid");
		Player menu = (Player)get(music, "player");
		// playTrack only prefetches, and setPlaying starts the track. Choosing the same track
		// again keeps the same Player running, and pause leaves it prefetched.
		assertNotEquals(Player.STARTED, menu.getState());
		music.setPlaying(true);
		assertEquals(Player.STARTED, menu.getState());
		music.playTrack("menu.mid");
		assertSame(menu, get(music, "player"));
		assertEquals(Player.STARTED, menu.getState());
		music.pause();
		assertEquals(Player.PREFETCHED, menu.getState());

		music.playTrack("bkgm.mid");
		// A new track closes the old Player and prepares the new one without starting it.
		assertEquals(Player.CLOSED, menu.getState());
		assertNotEquals(Player.STARTED, ((Player)get(music, "player")).getState());

		// a missing track leaves nothing to play
		music.playTrack("none.mid");
		// With no Player, setPlaying returns at once, and close also works.
		music.setPlaying(true);
		assertEquals(null, get(music, "player"));
		music.close();
	}
}
