/*
 * Quitting from the menu must end the game loop thread and clear its field, close the music and
 * leave another MIDlet current in the emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest extends Emulator
{
	@Test
	public void quitEndsGameLoopAndDestroysMIDlet() throws InterruptedException
	{
		start();
		toMenu();
		Thread thread = (Thread)game("thread");
		select(8);
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertEquals(null, game("thread"));
		assertEquals(Player.CLOSED, music());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
