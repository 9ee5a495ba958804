/*
 * Moves the canvas center each time an ActionEvent arrives and can draw the current velocity as an
 * arrow. setVelocity splits a velocity into a unit direction and a speed, and step shifts the
 * center by their product. The painter draws its line from a point that keeps the offset from the
 * center given to the constructor, so the line moves along with the view.
 */
package tools.floating;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Moves the canvas center along a velocity on each action event
 * and can paint the velocity as an arrow.
 */
public class LineAnimator implements ActionListener {
    public LineAnimator(Canvas canvas, double x, double y) {
        m_canvas = canvas;

        setVelocity(0., 0.);
        m_isActive = true;
        // The offset is fixed here, so the painted anchor keeps the same position relative to the
        // canvas center as the center moves.
        m_offset_y = y - m_canvas.getCenter().getY();
        m_offset_x = x - m_canvas.getCenter().getX();

        m_velocity_x = 0.;
        m_velocity_y = 0.;
        m_direction_x = 0.;
        m_direction_y = 0.;
    }

    public void addPainter() {
        // Calling this twice adds one painter only; removePainter likewise does nothing when no
        // painter is added.
        if (m_painter == null) {
            m_painter = new LinePainter();
            m_canvas.addPainter(m_painter);
            m_canvas.updateView();
        }
    }

    public void removePainter() {
        if (m_painter != null) {
            m_canvas.removePainter(m_painter);
            m_painter = null;
            m_canvas.updateView();
        }
    }

    public void setVelocity(double velocity_x, double velocity_y) {
        final double norm = Math.sqrt((velocity_x * velocity_x) + (velocity_y * velocity_y));
        m_velocity_x = velocity_x;
        m_velocity_y = velocity_y;
        // A zero vector gives a zero direction, which avoids dividing by zero and leaves the
        // center in place.
        if (norm == 0.) {
            m_direction_x = 0.;
            m_direction_y = 0.;
        } else {
            m_direction_x = velocity_x / norm;
            m_direction_y = velocity_y / norm;
        }
        // The step length is the square root of the velocity's length: for (3,4) the norm is 5,
        // the direction is (0.6,0.8) and the speed is about 2.236.
        m_speed = Math.sqrt(norm);
        m_canvas.updateView();
    }

    public void actionPerformed(ActionEvent event) {
        step();
        m_canvas.updateView();
    }

    private void step() {
        final Point2D pt = m_canvas.getCenter();
        final double x = pt.getX() + m_direction_x * m_speed;
        final double y = pt.getY() + m_direction_y * m_speed;
        m_canvas.setCenter(x, y);
    }

    class LinePainter implements Paintable {
        public void paint(Graphics2D g) {
            m_x1 = m_canvas.getCenter().getX() + m_offset_x;
            m_y1 = m_canvas.getCenter().getY() + m_offset_y;
            m_line2d.setLine(m_x1, m_y1, m_x1 + m_velocity_x, m_y1 + m_velocity_y);
            g.draw(m_line2d);
            m_arrowstyle.paintArrow(g, m_x1 + m_velocity_x, m_y1 + m_velocity_y, m_direction_x, m_direction_y);
        }

        // line bounds with a margin of 5
        public Rectangle getBounds() {
            // The bounds come from the line set by the last paint call.
            final Rectangle rect = m_line2d.getBounds();
            rect.x -= 5;
            rect.y -= 5;
            rect.width += 10;
            rect.height += 10;
            return rect;
        }

        private double m_x1, m_y1;
        private Line2D m_line2d = new Line2D.Double();
        private ArrowStyle m_arrowstyle = ArrowStyle.DEFAULT;
    }

    private boolean m_isActive;
    private double m_velocity_x;
    private double m_speed;
    private double m_velocity_y;
    private double m_direction_x;
    private double m_direction_y;
    private Canvas m_canvas;
    private Paintable m_painter;
    private double m_offset_x;
    private double m_offset_y;
}
