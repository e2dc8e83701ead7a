import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//-------------------------------------------------------------------
// AnimatedSprite
//
// Sprite com frames dispostos em linhas e colunas de uma imagem,
// desenhando apenas o frame atual.
//-------------------------------------------------------------------
class AnimatedSprite extends Sprite {

    /**
     * Defaults are one row and one column with a 1x1 frame, so paint shows at most one pixel until
     * a real image and grid are set.
     */
    public AnimatedSprite() {
        rows = 1;
        columns = 1;
        row = 0;
        column = 0;
        frameHeight = 1;
        frameWidth = 1;
    }

    public AnimatedSprite(BalloonCanvas canvas, Image img) {
        // construtor deve estar aqui para que o sprite posso acessar
        // a informação do objeto canvas
        this.canvas = canvas;
        setPosition(0, 0);
        resetOffset(0, 0);
        setImage(img);
        resetRow(0);
        resetElapsed(0);

        setInterval(60);
        setVisible(false);
        setRows(1);
        // The image strip holds four frames in one row, stepped every 60 ms.
        setColumns(4);
        resetToFirstRow(0);
        setColumn(0);
        setVisible(true);
    }

    public void reset() {
        elapsed = 0;
        setVisible(true);
    }

    /**
     * Atualiza o sprite.
     */
    public void update(long elapsedTime) {
        // Nothing is added to SpriteBase here, so this class never changes frames by itself.
        super.update(elapsedTime);
    }

    /**
     * The whole image is shifted so the current frame lands at left/top. For example, a frame
     * width of 16 with column 2 draws the image at left - 32.
     */
    public void paint(Graphics g, int left, int top) {
        if (!isVisible()) {
            return;
        }
        // define área para la clipping
        g.setClip(left, top, getFrameWidth(), getFrameHeight());
        // desenha a imagem deslocada para que apenas o frame atual fique dentro do clipping
        g.drawImage(image, left - getFrameWidth() * column, top - getFrameHeight() * row, Graphics.TOP | Graphics.LEFT);
        // This restores the full-canvas clip for whatever is drawn next.
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }
}
