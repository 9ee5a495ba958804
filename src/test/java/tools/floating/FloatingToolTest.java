/*
 * Checks that Swing components floated over a canvas through a ComponentLayer are painted at the
 * canvas zoom. It also checks that they get mouse events in their own coordinates before the
 * canvas tool does. Recorder logs entered, exited and pressed events for each component into the
 * shared log, next to the tool's delegate entries. The final list therefore shows which receiver
 * saw each event and at which point. send dispatches synthetic mouse events straight to the canvas
 * component.
 */
package tools.floating;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

public class FloatingToolTest {
    List<String> log = new ArrayList<>();

    class Recorder extends MouseAdapter {
        final String name;
        Recorder(String name) { this.name = name; }
        void add(MouseEvent e, String what) { log.add(name + " " + what + " " + e.getX() + "," + e.getY()); }
        /**
         * Consuming the press keeps it from the tool, so no delegate entry follows the button's
         * press. The field's press is not consumed and reaches the tool as world (25,60).
         */
        public void mousePressed(MouseEvent e) { add(e, "pressed"); if (name.equals("button")) e.consume(); }
        public void mouseEntered(MouseEvent e) { add(e, "entered"); }
        public void mouseExited(MouseEvent e) { add(e, "exited"); }
    }

    static void send(JComponent c, int id, int x, int y) {
        // Only presses carry the button-down modifier; moves report NOBUTTON and every other id
        // BUTTON1.
        final boolean press = id == MouseEvent.MOUSE_PRESSED;
        c.dispatchEvent(new MouseEvent(c, id, 0, press ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
                id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
    }

    /** A JButton and a JTextField over a canvas with zoom 2 and view origin (10,10). */
    @Test
    public void floatingComponentsGetTheMouseBeforeTheDelegate() {
        final Canvas canvas = new Canvas(new Graph2D());
        canvas.setSize(200, 200);
        canvas.doLayout();
        canvas.setZoom(2);
        // With the 200 x 200 size and zoom 2, centre (60,60) makes world 10..110 visible, so pixel
        // p maps to world 10 + p/2 on each axis.
        canvas.setCenter(60, 60);
        canvas.setTool(new Tool() {
            public void mousePressedLeft(double x, double y) { log.add("delegate " + x + "," + y); }
        });
        final ComponentLayer layer = new ComponentLayer(canvas);
        final JButton button = new JButton("b");
        button.setSize(40, 20);
        button.setBackground(Color.RED);
        button.setToolTipText("tip");
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addMouseListener(new Recorder("button"));
        final int[] actions = new int[1];
        button.addActionListener(e -> actions[0]++);
        final JTextField field = new JTextField();
        field.setSize(40, 20);
        field.addMouseListener(new Recorder("field"));
        layer.add(button, AffineTransform.getTranslateInstance(20, 20)); // world 20..60 x 20..40
        layer.add(field, AffineTransform.getTranslateInstance(20, 50));  // world 20..60 x 50..70
        final JComponent cc = canvas.getCanvasComponent();
        try {
            // painted at zoom 2: the button covers pixels 20..100 x 20..60
            final BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            cc.paint(img.getGraphics());
            assertEquals(Color.RED.getRGB(), img.getRGB(90, 50));
            // Pixel 105 is world 62.5, right of the button's end at 60. The mask drops the alpha
            // byte, so 0 means the pixel stayed black.
            assertEquals(0, img.getRGB(105, 50) & 0xffffff);
            // pixel (30,40) is world (25,30), the button's own (5,10); the button consumes the press
            send(cc, MouseEvent.MOUSE_MOVED, 30, 40);
            assertEquals("tip", cc.getToolTipText());
            assertEquals(Cursor.HAND_CURSOR, cc.getCursor().getType());
            send(cc, MouseEvent.MOUSE_PRESSED, 30, 40);
            send(cc, MouseEvent.MOUSE_RELEASED, 30, 40);
            // The button still fires its action once, although its Recorder consumed the press.
            assertEquals(1, actions[0]);
            // pixel (30,100) is world (25,60), the field's own (5,10); the field does not consume
            send(cc, MouseEvent.MOUSE_MOVED, 30, 100);
            assertNull(cc.getToolTipText());
            send(cc, MouseEvent.MOUSE_PRESSED, 30, 100);
            send(cc, MouseEvent.MOUSE_RELEASED, 30, 100);
            // outside every component: world (95,95)
            send(cc, MouseEvent.MOUSE_MOVED, 170, 170);
            assertEquals(Cursor.DEFAULT_CURSOR, cc.getCursor().getType());
            send(cc, MouseEvent.MOUSE_PRESSED, 170, 170);
            // Exit points are in the left component's coordinates. The move to (30,100) is world
            // (25,60), which is the button's (5,40); (170,170) is world (95,95), which is the
            // field's (75,45).
            assertEquals(List.of("button entered 5,10", "button pressed 5,10",
                    "button exited 5,40", "field entered 5,10", "field pressed 5,10", "delegate 25.0,60.0",
                    "field exited 75,45", "delegate 95.0,95.0"), log);
        } finally {
            canvas.setTool(null);
        }
    }
}
