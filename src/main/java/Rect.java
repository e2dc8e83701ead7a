/**
 * Rectangle held as edge coordinates; width and height are plain differences, so right below left
 * gives a negative width.
 */
public final class Rect
{
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect()
	{
		top = left = right = bottom = 0;
	}

	public Rect(int left, int top, int right, int bottom)
	{
		this.top = this.left = 0;
		this.right = right;
		this.bottom = bottom;
	}

	public final int getWidth()
	{
		return right - left;
	}

	public final int getHeight()
	{
		return bottom - top;
	}
}
