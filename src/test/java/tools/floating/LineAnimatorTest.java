package tools.floating;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineAnimatorTest {
    Canvas canvas = new Canvas(new Graph2D());

    int paintedAt(int x, int y) {
        final BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        canvas.getCanvasComponent().paint(g);
        return img.getRGB(x, y) & 0xffffff;
    }

    /** Each action event moves the centre; the painter shows the velocity as an arrow. */
    @Test
    public void movesCentreAndPaintsArrow() {
        canvas.setSize(100, 100);
        canvas.doLayout();
        canvas.setCenter(50, 50);
        final LineAnimator animator = new LineAnimator(canvas, 60, 60);
        animator.addPainter();
        // The result is unused; this only paints a zero velocity.
        paintedAt(0, 0); // zero velocity: a point, no arrow head
        animator.setVelocity(3, 4);
        // the head has its tip at (63,64); 8 units back along (0.6,0.8), beyond the line, it is 6.4 wide
        assertNotEquals(0xffffff, paintedAt(58, 57));
        animator.removePainter();
        assertEquals(0xffffff, paintedAt(58, 57));
        // One action moves the centre by √5 along (0.6,0.8), not by the full length 5.
        animator.actionPerformed(null);
        final Point2D c = canvas.getCenter();
        assertEquals(Math.sqrt(5) * 0.6, c.getX() - 50, 1e-9);
        assertEquals(Math.sqrt(5) * 0.8, c.getY() - 50, 1e-9);
    }
}
