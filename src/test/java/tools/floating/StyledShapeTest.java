/*
 * Paints styled shapes into images and checks their pixels. It covers a fill colour, an outline
 * with its own colour and stroke, and a gradient paint that is used instead of the fill colour. It
 * also checks that painting puts back the caller's paint and stroke.
 */
package tools.floating;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class StyledShapeTest {

    /** Fill, outline, stroke bounds and a gradient fill; the caller's state is kept. */
    @Test
    public void paintsFillOutlineAndGradient() {
        final BufferedImage img = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        final GradientPaint callers = new GradientPaint(0, 0, Color.BLACK, 1, 0, Color.WHITE);
        final Stroke stroke = new BasicStroke(1);
        g.setPaint(callers);
        g.setStroke(stroke);

        final StyledShape outlined = new StyledShape(new Rectangle(0, 0, 10, 10), Color.RED, null, Color.BLUE,
                new BasicStroke(2.5f));
        // The bounds grow past the 10 x 10 rectangle to cover the 2.5-wide outline stroke.
        assertEquals(new Rectangle(-3, -3, 16, 16), outlined.getBounds());
        outlined.setShape(new Rectangle(4, 4, 10, 10));
        outlined.paint(g);
        new StyledShape(new Rectangle(20, 0, 40, 20), Color.RED,
                new GradientPaint(20, 0, Color.GREEN, 60, 0, Color.BLUE), null, null).paint(g);

        assertEquals(Color.RED.getRGB(), img.getRGB(9, 9));
        // After setShape the square spans 4..14, so (9,9) is inside the fill and (4,9) lies under
        // the left outline.
        assertEquals(Color.BLUE.getRGB(), img.getRGB(4, 9));
        final Color left = new Color(img.getRGB(21, 10));
        final Color right = new Color(img.getRGB(58, 10));
        // Green at the left and blue at the right, with no red, show that the gradient paint
        // replaced the red fill colour.
        assertTrue(left.getGreen() > 200 && left.getRed() == 0 && right.getBlue() > 200 && right.getRed() == 0);
        assertSame(callers, g.getPaint());
        assertSame(stroke, g.getStroke());
    }

    /** The fill is the shape's own even when the caller's colour or paint equals one of it. */
    @Test
    public void fillsWithItsOwnPaint() {
        final BufferedImage img = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        final GradientPaint gradient = new GradientPaint(0, 0, Color.GREEN, 40, 0, Color.BLUE);
        g.setPaint(gradient);
        new StyledShape(new Rectangle(0, 0, 40, 10), Color.RED, gradient, null, null).paint(g);
        // Red 0 shows the shape painted with its gradient, not its red fill colour, even though
        // the gradient is the caller's current paint.
        assertEquals(0, new Color(img.getRGB(1, 5)).getRed());
        g.setColor(Color.YELLOW);
        g.setPaint(gradient);
        new StyledShape(new Rectangle(0, 0, 40, 10), Color.YELLOW).paint(g);
        // The caller's colour was yellow before its paint was set back to the gradient, so a
        // yellow pixel shows the shape applied its own fill colour.
        assertEquals(Color.YELLOW.getRGB(), img.getRGB(1, 5));
    }
}
