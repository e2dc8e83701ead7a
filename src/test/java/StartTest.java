/*
 * Watches the MIDlet's start, from the splash and presents states to the blinking title, and then
 * 5 opening the name form. The form passes the entered name on and replaces an empty name with
 * Player. Method names fix the run order, so the first test sees every screen before the second
 * one leaves the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start is seen once, so the start runs before the name entry that leaves it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Emulator
{
	@BeforeClass
	public static void startMIDlet()
	{
		start();
	}

	@Test
	public void start1SplashThenPresentsThenBlinkingTitle() throws InterruptedException
	{
		List seen = new ArrayList();
		// A state is recorded only when it differs from the last one recorded, which gives the
		// order of screens passed through.
		waitFor("the title", 10000, () -> {
			Integer state = (Integer)game("state");
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(state))
				seen.add(state);
			return state.intValue() == 3;
		});
		// indexOf gives -1 for a state never seen, so the two checks together require both states,
		// with 1 before 2.
		assertTrue(seen.toString(), seen.indexOf(Integer.valueOf(1)) < seen.indexOf(Integer.valueOf(2)));
		assertTrue(seen.toString(), seen.indexOf(Integer.valueOf(1)) >= 0);
		assertNotNull(game("splashImage"));

		boolean blink = ((Boolean)game("blinkOn")).booleanValue();
		// The two waits show that blinkOn flips and flips back, within two seconds each.
		waitFor("Press 5 to Start to blink", 2000, () -> ((Boolean)game("blinkOn")).booleanValue() != blink);
		waitFor("Press 5 to Start to blink back", 2000, () -> ((Boolean)game("blinkOn")).booleanValue() == blink);
	}

	@Test
	public void start2FiveOpensNameEntryAndOkGoesToMenu() throws InterruptedException
	{
		waitState(3, 10000);
		press(Canvas.KEY_NUM5);
		waitFor("the name form", 2000, () -> display.getCurrent() instanceof NameEntryForm);
		NameEntryForm form = (NameEntryForm)display.getCurrent();
		assertEquals("High scores", form.getTitle());
		assertEquals("Enter your name:", ((TextField)form.get(0)).getLabel());

		enterName("Ann");
		waitFor("the canvas", 2000, () -> display.getCurrent() == canvas);
		waitState(4, 2000);
		// The form keeps the entered name after returning to the canvas.
		assertEquals("Ann", form.getName());

		// an empty name becomes Player
		display.setCurrent(form);
		waitFor("the name form", 2000, () -> display.getCurrent() == form);
		// An empty entry replaces Ann with Player.
		enterName("");
		assertEquals("Player", form.getName());
		waitFor("the canvas", 2000, () -> display.getCurrent() == canvas);
	}
}
