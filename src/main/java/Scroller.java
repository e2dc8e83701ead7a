/*
 * Draws one image as an endlessly wrapping strip by splitting it at a moving offset and drawing
 * the two parts swapped. update moves the offset by speed each time enough time has built up. draw
 * reads that offset to place the pieces, on the X axis when horizontal is nonzero and on Y
 * otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scroller
{
	private BalloonCanvas	canvas	= null;
	private Image			image	= null;
	private int				offsetY	= 0;
	private int				offsetX	= 0;
	private int				speed	= 0;
	private int				horizontal = 0;
	private long			elapsed;
	private long			interval;

	public Scroller()
	{
		offsetX = offsetY = 0;
		speed = 0;
		horizontal = 0;
		image = null;
		interval = 0;
	}

	/**
	 * A nonzero horizontal value scrolls along X. Here it always moves 1 pixel left (speed -1)
	 * every 60 ms, whatever arguments are passed.
	 */
	public Scroller(BalloonCanvas canvas, Image image, int horizontal, int speed, int intervalTime)
	{
		this.canvas = canvas;
		this.image = image;
		this.horizontal = 1;
		this.reset();
		this.speed = -1;
		this.interval = 60;
		reset();
	}

	public final void reset()
	{
		offsetX = offsetY = 0;
		elapsed = 0;
	}

	private int getImageWidth()
	{
		return image != null ? image.getWidth() : 0;
	}

	private int getImageHeight()
	{
		return image != null ? image.getHeight() : 0;
	}

	public final void update(long time)
	{
		elapsed += time;

		// The test is strictly greater than: with 25 ms calls and a 60 ms interval, the sum
		// reaches 75 on the third call, the offset steps once, and the 15 ms surplus is dropped.
		if (elapsed > interval)
		{
			elapsed = 0;
			if (horizontal == 0)
			{
				offsetY += speed;
				if (speed > 0)
				{
					offsetY %= getImageHeight();
				}
				else if (offsetY < 0)
				{
					offsetY = getImageHeight();
				}
			}
			else
			{
				offsetX += speed;
				if (speed > 0)
				{
					offsetX %= getImageWidth();
				}
				else if (offsetX < 0)
				{
					// Moving left past 0 jumps back to the full width, where the first piece drawn
					// below has zero width and the second covers the whole image.
					offsetX = getImageWidth();
				}
			}
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		if (horizontal == 0)
		{
			BalloonCanvas.drawClippedImage(g, x,
					y + offsetY, getImageWidth(),
					getImageHeight() - offsetY, image, 0, 0);
			BalloonCanvas.drawClippedImage(g, x, y, getImageWidth(),
					offsetY, image, 0, getImageHeight() - offsetY);
		}
		else
		{
			// Example with a 176-wide image and offsetX 50: image columns 0-125 are passed for
			// drawing at x+50 and columns 126-175 at x, so the seam slides left as offsetX falls.
			BalloonCanvas.drawClippedImage(g, x + offsetX,
					y, getImageWidth() - offsetX,
					getImageHeight(), image, 0, 0);
			BalloonCanvas.drawClippedImage(g, x, y, offsetX,
					getImageHeight(), image, getImageWidth()
							- offsetX, 0);
		}
	}
}
