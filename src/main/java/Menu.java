/*
 * Keeps a vertically centred list of labels and moves a highlighted selection through it from
 * latched key flags, handing the chosen index to the canvas. When inGame is false, the label at
 * index 0 is hidden and the selection wraps within 1..count-1. inGame is public, so resetSelection
 * has to follow any change to it to rebuild the start index and the vertical layout.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Menu
{
	private int count;
	private String[] items;
	private Font font;
	private int selected = 0;
	private Rect bounds;
	private int top;
	public boolean inGame = false;

	public Menu(String[] labels, int count, Rect pos, Font font)
	{
		items = labels;
		// draw reads items[0] to items[count-1], so the labels array must hold at least 9 entries.
		this.count = 9;
		bounds = pos;
		this.font = font;
		inGame = false;
		layoutMenu();
		resetSelection();
	}

	public final void resetSelection()
	{
		if (inGame)
			selected = 0;
		else
			selected = 1;
		layoutMenu();
	}

	private void layoutMenu()
	{
		if (inGame)
		{
			// Example: a 12-pixel font and count 9 give 9*12 + 8*5 = 148 pixels, so a
			// 208-pixel-high bounds puts top 30 pixels below bounds.top. The out-of-game branch
			// sizes the list for one item fewer.
			top = (bounds.getHeight() - (font.getHeight() * count + (count - 1) * 5)) / 2;
		}
		else
		{
			top = (bounds.getHeight() - (font.getHeight() * (count - 1) + (count - 2) * 5)) / 2;
		}
		top += bounds.top;
	}

	public final void handleInput(BalloonCanvas canvas)
	{
		if (inGame)
		{
			if (canvas.keyLatched[4])
			{
				// Each flag is cleared as it is consumed, so one press moves or selects only once
				// however often this runs.
				canvas.keyLatched[4] = false;
				selected--;
				if (selected < 0)
					selected = count - 1;
			}
			if (canvas.keyLatched[5])
			{
				canvas.keyLatched[5] = false;
				selected++;
				if (selected >= count)
					selected = 0;
			}
			if (canvas.keyLatched[6])
			{
				canvas.keyLatched[6] = false;
				canvas.onMenuSelect(selected);
			}
		}
		else
		{
			if (canvas.keyLatched[4])
			{
				canvas.keyLatched[4] = false;
				selected--;
				// Out of game, index 0 is skipped: stepping up from 1 wraps to count-1.
				if (selected < 1)
					selected = count - 1;
			}
			if (canvas.keyLatched[5])
			{
				canvas.keyLatched[5] = false;
				selected++;
				if (selected >= count)
					selected = 1;
			}
			if (canvas.keyLatched[6])
			{
				canvas.keyLatched[6] = false;
				canvas.onMenuSelect(selected);
			}
		}
	}

	public final void draw(Graphics g)
	{
		int left, top;
		int i = 0;

		top = this.top;

		// the first item is only shown in game
		if (inGame)
			i = 0;
		else
			i = 1;

		for (; i < count; i++)
		{
			left = bounds.left + (bounds.getWidth() - font.stringWidth(items[i])) / 2;
			g.setFont(font);

			if (i == selected)
			{
				g.setColor(64, 64, 64);
				g.drawString(items[i], left, top, Graphics.LEFT | Graphics.TOP);
				g.setColor(255, 255, 255);
				g.drawString(items[i], left + 1, top + 1, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(64, 64, 64);
				g.drawString(items[i], left, top, Graphics.LEFT | Graphics.TOP);
				g.setColor(200, 200, 200);
				g.drawString(items[i], left + 1, top + 1, Graphics.LEFT | Graphics.TOP);
			}

			top += font.getHeight() + 5;
		}
	}
}
