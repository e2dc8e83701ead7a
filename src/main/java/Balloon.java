/*
 * Animates a balloon sprite that drifts by a per-update offset and, once popped, plays a burst
 * animation before marking itself finished. update adds offsetX and offsetY to the position on
 * every call, but it only advances frames once the built-up time passes interval. pop switches to
 * the burst rows and sets a downward offset of 6. paint clips the image to one frame of the grid.
 * Only the second constructor sets canvas, and reset, pop, update and paint all read it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Balloon extends Sprite
{
	private boolean	popped		= false;
	private boolean	finished	= false;
	private long	finishTimer	= 0;

	public Balloon()
	{
		super();
		rows = 1;
		columns = 3;
		row = 0;
		column = 0;
		frameHeight = 1;
		frameWidth = 1;
		popped = false;
		finished = false;
		finishTimer = 0;
	}

	public Balloon(BalloonCanvas canvas, Image image)
	{
		this.canvas = canvas;
		setPosition(0, 0);
		resetOffset(0, 0);
		setImage(image);
		resetRow(0);
		resetElapsed(0);
		setInterval(20);

		setVisible(false);
		setRows(5);
		setColumns(1);
		resetToFirstRow(0);
		setColumn(0);
		setVisible(true);
		popped = false;
		finished = false;
	}

	public final boolean isPopped()
	{
		return popped;
	}

	public final void reset()
	{
		setRows(5);
		setColumns(1);
		resetToFirstRow(0);
		setColumn(0);
		elapsed = 0;
		setColumn(0);
		this.offsetX = this.offsetY = 0;
		// Centres the frame horizontally and sets it 10 pixels above the viewport bottom; for
		// example, a 176-wide viewport with a 32-wide frame puts x at left + 72.
		setPosition(canvas.viewport.left + (canvas.viewport.getWidth() - getFrameWidth()) /2,
				canvas.viewport.top + (canvas.viewport.getHeight() - getFrameHeight() - 10));
		this.popped = false;
		setVisible(true);
		this.finished = false;
		setInterval(20);
	}

	public final void pop()
	{
		// Returning early means the explode sound and the burst animation start only on the first
		// pop.
		if (popped)
			return;

		popped = true;
		setRows(5);
		setColumns(1);
		resetToFirstRow(0);
		setColumn(0);
		elapsed = 0;
		setOffsetX(0);
		setOffsetY(6);
		setInterval(20);
		finishTimer = 0;
		canvas.playSound(canvas.explodeSound);
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final void update(long elapsed)
	{
		int x,y;

		if (finished)
			return;

		super.update(elapsed);
		this.elapsed += elapsed;

		if (this.elapsed > interval)
		{
			this.elapsed = 0;

			if (popped)
			{
				int nextcolumn;
				if ((nextcolumn = column + 1) == getColumns())
				{
					nextcolumn = 0;
					int nextrow;
					if ((nextrow = row + 1) >= getRows())
					{
						// Only the elapsed time of ticks past the interval is added here, not the
						// time of every update. Finishing also waits for offsetY to be 0, which
						// the clamps below set once the falling balloon reaches a limit.
						this.finishTimer += elapsed;
						if (this.finishTimer >= 1000 && offsetY == 0)
						{
							this.finishTimer = 0;
							this.finished = true;
							canvas.energyBar.setValue(canvas.energyBar.getValue() - 1);
						}
					}
					else
					{
						row = nextrow;
					}
				}
				column = nextcolumn;
			}
			else
			{
				if (++column == columns)
					column = 0;
			}
		}

		x = posX + offsetX;
		y = posY + offsetY;

		if (y < 0)
		{
			y = this.offsetY = 0;
		} else if (y > 224 - getFrameHeight() - 32)
		{
			y = 224 - getFrameHeight() - 32;
			this.offsetY = 0;
		}

		posX = x;
		posY = y;
	}

	public final void paint(Graphics g, int x, int y)
	{
		if (!isVisible())
			return;

		g.setClip(x, y, getFrameWidth(), getFrameHeight());
		// Shifting the image back by whole frames places the chosen frame inside the clip; for
		// example, row 2 of 40-pixel frames draws the image at y - 80.
		g.drawImage(image, x - getFrameWidth() * column, y - getFrameHeight() * row, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
}
