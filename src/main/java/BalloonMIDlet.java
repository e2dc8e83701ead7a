import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BalloonMIDlet extends MIDlet
{
	private BalloonCanvas	canvas	= null;
	private boolean			started	= false;
	public boolean			paused	= false;

	public BalloonMIDlet()
	{
		// Create the canvas
		started = false;
		paused = false;
		canvas = new BalloonCanvas(this, Display.getDisplay(this));
	}

	protected void startApp()
	{
		// The platform calls startApp again after a pause, so this guard keeps the canvas from
		// being set and the game from being started a second time.
		if (started)
		{
			return;
		}

		started = true;
		paused = false;

		// Get the Display object and set the canvas to receive key events
		Display.getDisplay(this).setCurrent(canvas);

		// Start and launch the MIDlet
		canvas.startGame();
	}

	public void pauseApp()
	{
		// no need to implement
	}

	public void destroyApp(boolean unconditional)
	{
		if (canvas != null)
		{
			canvas.stopGame();
		}
	}

	// This method to be called when loading an image
	protected static Image loadImage(String imagename)
	{
		Image image = null;
		try
		{
			// Names are given without a slash or extension, so "ball" loads "/ball.png" from the
			// jar root. On IOException the message is printed and null is returned, so callers
			// must handle null.
			image = Image.createImage("/" + imagename + ".png");
		}
		catch (IOException e)
		{
			System.out.println("Image " + imagename + " could not be loaded.");
		}
		return image;
	}

}
