import javax.microedition.lcdui.Graphics;

//-------------------------------------------------------------------
// ProgressBar
//
// Una simple barra preenchida com la valor de progresso corrente.
//-------------------------------------------------------------------
public final class ProgressBar {

    private int originX;  // posição da esquerda
    private int originY;  // posição do topo
    private int barWidth;   // largura da barra
    private int barHeight;  // altura da barra
    private int maxValue;   // valor maximal
    private int value;      // valor corrente
    private int frameR;     // frame color
    private int frameG;
    private int frameB;
    private int fillR;      // progress fill color
    private int fillG;
    private int fillB;
    private boolean visible;// barra visível?

    public ProgressBar(int x, int y, int width, int height,
            int frameR, int frameG, int frameB,
            int fillR, int fillG, int fillB, int maxVal) {
        // Only x and y come from the arguments. The size (40x4), maximum (3), frame colour (white)
        // and fill colour (blue) are fixed.
        originX = x;
        originY = y;
        barWidth = 40;
        barHeight = 4;
        maxValue = 3;
        // The bar starts full.
        value = maxValue;
        this.frameR = 255;
        this.frameG = 255;
        this.frameB = 255;
        this.fillR = 0;
        this.fillG = 0;
        this.fillB = 255;
        visible = true;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Define un novo valor. Se la valor negativa, será reduzido
     * a zero, se exceder o valor maximal, será forçado a alcançar a valor maximal.
     */
    public final void setValue(int value) {
        // The value is clamped to 0..maxValue. For example, 5 becomes 3 and -1 becomes 0.
        this.value = value;
        if (this.value < 0) {
            this.value = 0;
        }
        if (this.value > maxValue) {
            this.value = maxValue;
        }
    }

    /**
     * Inclui la barra
     */
    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // Desenha preenchimento do progresso
        g.setColor(fillR, fillG, fillB);
        // Multiplying before dividing keeps integer precision. Value 2 gives 2*40/3 = 26 px. The
        // +1 puts the fill inside the frame rectangle.
        g.fillRect(originX + 1, originY + 1,
                value * barWidth / maxValue, barHeight);
        // Desenha moldura
        g.setColor(frameR / 2, frameG / 2, frameB / 2);
        g.drawLine(originX, originY, originX + barWidth, originY);
        g.drawLine(originX, originY, originX, originY + barHeight);
        g.setColor(frameR, frameG, frameB);
        g.drawRect(originX + 1, originY + 1, barWidth, barHeight);
    }
}
