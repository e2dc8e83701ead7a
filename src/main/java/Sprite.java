/*
 * Splits one image into a grid of equal frames and tracks which row and column are current.
 * setImage has to come first: it treats the whole image as one frame, and setRows and setColumns
 * then divide the image size and reset the current index to 0.
 */
import javax.microedition.lcdui.Image;

class Sprite extends SpriteBase
{
	protected int	rows	= 1;
	protected int	columns	= 1;
	protected int	row		= 0;
	protected int	column	= 0;
	protected int	frameHeight	= 1;
	protected int	frameWidth	= 1;

	public Sprite()
	{
		super();
	}

	public final void setImage(Image image)
	{
		this.image = image;
		this.frameHeight = this.image.getHeight();
		this.frameWidth = this.image.getWidth();
	}

	public final int getRows()
	{
		return rows;
	}

	public final int getColumns()
	{
		return columns;
	}

	public final int getColumn()
	{
		return column;
	}

	public final int getFrameHeight()
	{
		return frameHeight;
	}

	public final int getFrameWidth()
	{
		return frameWidth;
	}

	public final boolean setRows(int rows)
	{
		if (rows < 1)
			return false;
		int frameheight;
		// Integer division: a 200-pixel image in 5 rows gives 40-pixel frames. A count that gives
		// frames under 1 pixel is refused with false, and the old state is kept.
		if ((frameheight = image.getHeight() / rows) < 1)
			return false;
		this.rows = rows;
		row = 0;
		frameHeight = frameheight;
		return true;
	}

	public final boolean setColumns(int columns)
	{
		if (columns < 1)
			return false;
		int framewidth;
		if ((framewidth = image.getWidth() / columns) < 1)
			return false;
		this.columns = columns;
		column = 0;
		frameWidth = framewidth;
		return true;
	}

	// resets the current row to the first one; the argument is not used
	public final boolean resetToFirstRow(int value)
	{
		if (0 >= rows)
			return false;
		if (0 == row)
			return false;
		row = 0;
		return true;
	}

	public final boolean setColumn(int column)
	{
		if (column >= columns || column < 0)
			return true;
		// An in-range column equal to the current one reports false and changes nothing.
		if (column == this.column)
			return false;

		this.column = column;
		return true;
	}

	public void update(long elapsed)
	{
		super.update(elapsed);
	}
}
