import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-------------------------------------------------------------------
// LoopingAnimation
//
// Um sprite que percorre os frames de uma faixa em loop.
//-------------------------------------------------------------------
final class LoopingAnimation extends AnimatedSprite {

	public LoopingAnimation(BalloonCanvas canvas, Image img) {
		// construtor deve estar aqui para que o sprite posso acessar
		// a informação do objeto canvas
		this.canvas = canvas;
		setPosition(0, 0);
		resetOffset(0, 0);
		setImage(img);
		resetRow(0);
		resetElapsed(0);

		setInterval(16);
		setRows(1);
		setColumns(10);

		resetToFirstRow(0);
		setColumn(0);

		setVisible(true);
		// reset() sets the same row, column, size and visibility again, so a reused sprite starts
		// the same way as a new one.
		reset();
	}

	public final void reset() {
		resetToFirstRow(0);
		setColumn(0);
		elapsed = 0;
		setRows(1);
		setColumns(10);
		setVisible(true);
	}

	public final void update(long elapsedTime) {
		super.update(elapsedTime);
		elapsed += elapsedTime;
		// The frame moves only once more than interval ms have passed. Any time past that is
		// dropped, not carried over.
		if ( elapsed > interval) {
			// With 10 columns the column runs 0 to 9, then wraps back to 0.
			column = (column + 1) % columns;
			elapsed = 0;
		}
	}

	public final void paint(Graphics g, int left, int top) {
		if ( ! isVisible() )
			return;
		// define area para clippping
		g.setClip(left, top, getFrameWidth(), getFrameHeight());
		// desenha a imagem deslocada para que apenas o frame atual fique dentro do clipping
		g.drawImage(image, left - getFrameWidth() * column, top - getFrameHeight() * row, Graphics.TOP|Graphics.LEFT);
		// This restores the full-canvas clip so later drawing is not confined to this frame.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
}
