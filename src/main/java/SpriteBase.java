/*
 * Holds a sprite's position, draw offset, image, visibility and timing state. Frame size is the
 * whole image's size, or zero when no image is set. getBounds turns the position and that size
 * into a rectangle.
 */
import javax.microedition.lcdui.Image;

public class SpriteBase {

    protected BalloonCanvas canvas = null;
    protected int posX;
    protected int posY;
    protected int offsetX;
    protected int offsetY = 0;
    protected Image image;
    private boolean visible;
    private Image[] frames;
    private int rowIndex;
    private int frameIndex;
    protected long elapsed;
    protected long interval;
    private int reserved;

    public SpriteBase() {
        offsetX = 0;
        posY = 0;
        posX = 0;
        reserved = 0;
        image = null;
        frames = null;
        visible = true;
        rowIndex = 0;
        frameIndex = 0;
        elapsed = 0;
        interval = 15;
    }

    /**
     * Ignores its argument and always sets the row index back to zero.
     */
    public final void resetRow(int row) {
        rowIndex = 0;
    }

    /**
     * Ignores its argument and always clears the elapsed time.
     */
    public final void resetElapsed(long elapsedTime) {
        elapsed = 0;
    }

    public final void setInterval(long ms) {
        interval = ms;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public int getFrameWidth() {
        if (image != null) {
            return image.getWidth();
        }
        return 0;
    }

    public int getFrameHeight() {
        if (image != null) {
            return image.getHeight();
        }
        return 0;
    }

    public final void setOffsetX(int offset) {
        offsetX = offset;
    }

    public final void setOffsetY(int offset) {
        offsetY = offset;
    }

    /**
     * Ignores both arguments; both offsets always become zero.
     */
    public final void resetOffset(int x, int y) {
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Fills the caller's Rect instead of returning a new one. With no image, the rectangle is
     * empty and sits at the position.
     */
    final void getBounds(Rect rect) {
        rect.left = posX;
        rect.top = posY;
        rect.right = posX + getFrameWidth();
        rect.bottom = posY + getFrameHeight();
    }

    /**
     * Returns at once when hidden. Otherwise it changes no state.
     */
    public void update(long elapsedTime) {
        if (!visible) {
            return;
        }
    }
}
