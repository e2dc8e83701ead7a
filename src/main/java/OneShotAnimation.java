import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-------------------------------------------------------------------
// OneShotAnimation
//
// Sprite que exibe o frame atual sem avançar os frames sozinho.
//-------------------------------------------------------------------
final class OneShotAnimation extends AnimatedSprite {

	public OneShotAnimation(BalloonCanvas canvas, Image img) {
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
		// This repeats the settings above so construction and reuse leave the same state.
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

	/**
	 * Frames do not advance here. The column changes only through setColumn or reset.
	 */
	public final void update(long elapsedTime) {
		super.update(elapsedTime);
	}

	public final void paint(Graphics g, int left, int top) {
		if ( !isVisible() )
			return;

		g.setClip(left, top, getFrameWidth(), getFrameHeight());
		g.drawImage(image, left - getFrameWidth() * column, top - getFrameHeight() * row, Graphics.TOP|Graphics.LEFT);
		// This restores the full-canvas clip so later drawing is not confined to this frame.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
	}
}
