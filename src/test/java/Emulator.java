import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BalloonMIDlet as MicroEmulator does, headless with record stores in memory, and drives
 * its canvas with the phone's keys. One start serves a test class (surefire forks a JVM a class).
 */
class Emulator
{
	static BalloonMIDlet	midlet;
	static Display			display;
	static BalloonCanvas	canvas;

	static void start()
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BalloonMIDlet"});
		midlet = (BalloonMIDlet)MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		canvas = (BalloonCanvas)display.getCurrent();
	}

	static Object get(Object o, String name)
	{
		try
		{
			return field(o, name).get(o);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value)
	{
		try
		{
			field(o, name).set(o, value);
		}
		catch (IllegalAccessException e)
		{
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name)
	{
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		throw new AssertionError("no field " + name);
	}

	static Object game(String name)
	{
		return get(canvas, name);
	}

	static int state()
	{
		return ((Integer)game("state")).intValue();
	}

	static Balloon hero()
	{
		return (Balloon)game("hero");
	}

	static Settings settings()
	{
		return (Settings)game("settings");
	}

	/** The state of the music's current Player: Player.STARTED while it plays. */
	static int music()
	{
		Player p = (Player)get(game("musicPlayer"), "player");
		return p == null ? Player.CLOSED : p.getState();
	}

	static void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void waitState(int state, long ms) throws InterruptedException
	{
		waitFor("state " + state + " (is " + state() + ")", ms, () -> state() == state);
	}

	/** A press and release; the game acts on the release. */
	static void press(int key) throws InterruptedException
	{
		canvas.keyPressed(key);
		Thread.sleep(50);
		canvas.keyReleased(key);
		Thread.sleep(100);
	}

	/** Holds a key until the game has acted on it. */
	static void hold(int key, String what, BooleanSupplier done) throws InterruptedException
	{
		canvas.keyPressed(key);
		try
		{
			waitFor(what, 2000, done);
		}
		finally
		{
			canvas.keyReleased(key);
		}
		Thread.sleep(80);
	}

	static void enterName(String name)
	{
		NameEntryForm form = (NameEntryForm)display.getCurrent();
		((TextField)form.get(0)).setString(name);
		form.commandAction((Command)get(form, "okCommand"), form);
	}

	/** From wherever the game is, back to the menu; from the title, through the name form as Ann. */
	static void toMenu() throws InterruptedException
	{
		waitFor("the title", 10000, () -> state() >= 3);
		for (int i = 0; i < 5 && state() != 4; i++)
		{
			int state = state();
			if (state == 3)
			{
				press(Canvas.KEY_NUM5);
				waitFor("the name form", 2000, () -> display.getCurrent() instanceof NameEntryForm);
				enterName("Ann");
			}
			else if (state >= 9)
			{
				// the menu takes over once its music is loaded; until then the state stays
				press(Canvas.KEY_NUM5);
				waitFor("the state to change", 2000, () -> state() != state);
			}
			else
				hold(Canvas.KEY_STAR, "the menu", () -> state() == 4);
		}
		waitState(4, 2000);
	}

	static int selected()
	{
		return ((Integer)get(game("menu"), "selected")).intValue();
	}

	/** Moves down the menu to an item and selects it with 5. */
	static void select(int item) throws InterruptedException
	{
		for (int i = 0; i < 9 && selected() != item; i++)
			press(Canvas.KEY_NUM8);
		press(Canvas.KEY_NUM5);
	}

	/** New game from the menu, through the level banner into play. */
	static void newGame() throws InterruptedException
	{
		toMenu();
		select(1);
		waitState(6, 5000);
	}
}
