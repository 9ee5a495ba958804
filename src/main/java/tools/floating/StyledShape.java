package tools.floating;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/** 
 *	Data bean class which represents a shape that can be painted.
 *	The following styling parameters are provided: fill color, outline
 *	color, stroke and paint.
 */
public class StyledShape implements Paintable
{
	private Shape shape;
	private Color fillColor;
	private Color outlineColor;
	private Stroke stroke;
	private Paint paint;
	private Rectangle bounds;

	/**
	 *	Creates a new shape with the given shape parameters.
	 *	The outline color is set to <code>null</code> (no outline will be drawn).
	 *	@param shape the shape to paint
	 *	@param fillColor the fill color; if <code>null</code>,
	 *	then the shape won't be filled
	 */
	public StyledShape( Shape shape, Color fillColor )
	{
		this(shape, fillColor, null);
	}

	/**
	 *	Creates a new shape with the given shape parameters.
	 *	@param shape the shape to paint
	 *	@param fillColor the fill color; if <code>null</code>,
	 *	then the shape won't be filled
	 *	@param outlineColor the outline color; if <code>null</code>,
	 *	then the shape border won't be drawn
	 */
	public StyledShape( Shape shape, Color fillColor, Color outlineColor )
	{
		// No paint and no stroke. The outline, if any, is drawn with the stroke already set on the
		// Graphics2D.
		this(shape, fillColor, null, outlineColor, null);
	}
	
	/**
	 *	Creates a new shape with the given shape parameters.
	 *	@param shape the shape to paint
	 *	@param fillColor the fill color; if <code>null</code>,
	 *	then the shape won't be filled
	 *	@param outlineColor the outline color; if <code>null</code>,
	 *	then the shape border won't be drawn
	 */
	public StyledShape( Shape shape, Color fillColor, Paint paint, Color outlineColor,
		Stroke stroke)
	{
		// setShape must run before setStroke, because setStroke recomputes the bounds from the
		// shape.
		setShape(shape);
		setFillColor(fillColor);
		setPaint(paint);
		setOutlineColor(outlineColor);
		setStroke(stroke);
	}

	/**
	 *	Returns a <code>Rectangle</code> representing the bounds of
	 *	this shape (including the thickness of the outline).
	 *	@see #setShape(Shape)
	 *	@see #getShape()
	 *	@see #setStroke(Stroke)
	 *	@see #getStroke()
	 */
	public Rectangle getBounds()
	{
		return bounds;
	}
	
	/**
	 * Paint, color and stroke are restored in the finally block, so the caller's Graphics2D is
	 * unchanged even if fill or draw throws.
	 */
	public void paint( Graphics2D g )
	{
		//preserve graphics object state
		Paint p0 = g.getPaint();
		Color c0 = g.getColor();
		Stroke s0 = g.getStroke();
		
		try
		{
			if(fillColor != null)
			{
				// The colour goes first, so that a paint set after it is the one that fills.
				g.setColor(fillColor);
				g.setPaint(paint);
				g.fill(shape);
			}
			if(outlineColor != null)
			{
				g.setColor(outlineColor);
				// A null stroke leaves the current stroke in place.
				if( stroke != s0 && stroke != null )
					g.setStroke(stroke);
				g.draw(shape);
			}
		}
		finally
		{
			g.setColor( c0 );
			g.setPaint( p0 );
			g.setStroke( s0 );
		}
	}
	
	/**
	 *	Gets the shape of this shape.
	 *	@return the shape of this shape;
	 *	note that the returned <code>Shape</code> instance shall not be modified.
	 */
	public Shape getShape()
	{
		return shape;
	}
	
	/**
	 *	Sets the shape of this shape.
	 *	@param shape new shape; the shape shall not be modified.
	 * @see #updateBounds()
	 */
	public void setShape( Shape shape )
	{
		// The shape must be non-null, since getBounds is called on it. Mutating the shape later
		// leaves the bounds stale until updateBounds is called.
		bounds = shape.getBounds();
		this.shape = shape;
		updateBounds();
	}
	
	/**
	 *	Recalculates the shape bounds according to stroke settings.
	 */
	public void updateBounds()
	{
		// For a BasicStroke the bounds grow on every side by the rounded-up line width. Width 2.5
		// gives 3, so a 10x10 shape at (0,0) becomes (-3,-3,16,16). Any other non-null stroke uses
		// the bounds of the stroked outline, and null uses the plain shape bounds.
		if( stroke instanceof BasicStroke )
		{
			//get bounds from the Shape and widen the Rectangle by the
			//pen width
			bounds = shape.getBounds();
			int width =
				(int)Math.ceil(((BasicStroke)stroke).getLineWidth());
			bounds.x = bounds.x - width;
			bounds.y = bounds.y - width;
			bounds.width = bounds.width + 2*width;
			bounds.height = bounds.height + 2*width;
		}
		else if(stroke != null)
		{
			//exact bounds of the stroked outline
			bounds= stroke.createStrokedShape(shape).getBounds();
		}
		else
			bounds = shape.getBounds();
	}
	
	/**
	 *	Gets the fill color of this shape.
	 *	The <code>null</code> value means the shape will not be filled.
	 *	@return the fill color; the returned Color instance shall not be modified.
	 */
	public Color getFillColor()
	{
		return fillColor;
	}
	
	/**
	 *	Sets the fill color of this shape.
	 *	The <code>null</code> value means the shape will not be filled.
	 *	@param fillColor the new color; the <code>Color</code> instance
	 *	shall not be modified.
	 */
	public void setFillColor( Color fillColor )
	{
		this.fillColor = fillColor;
	}

	/**
	 *	Gets the outline color of this shape.
	 *	The <code>null</code> value means the shape will not be outlined.
	 *	@return the outline color of this shape;
	 *	the returned <code>Color</code> instance shall not be modified.
	 */
	public Color getOutlineColor()
	{
		return outlineColor;
	}
	
	/**
	 *	Sets the outline color of this shape.
	 *	The <code>null</code> value means the shape will not be outlined.
	 *	@param outlineColor the new outline color; the <code>Color</code> instance
	 *	shall not be modified.
	 */
	public void setOutlineColor( Color outlineColor )
	{
		this.outlineColor = outlineColor;
	}
	
	/**
	 *	Gets the stroke of this shape.
	 *	The <code>null</code> value means "no stroke".
	 *	@return the <code>Stroke</code> of this shape; the <code>Stroke</code> must
	 *	not be modified
	 */
	public Stroke getStroke()
	{
		return stroke;
	}
	
	/**
	 *	Sets the stroke of this shape.
	 *	@param stroke the new stroke. The <code>Stroke</code> must
	 *	not be modified afterwards; the null value means "no stroke"
	 */
	public void setStroke( Stroke stroke )
	{
		this.stroke = stroke;
		updateBounds();
	}
	
	/**
	 *	Gets the paint of this shape.
	 *	@return the paint of this shape;
	 *	the returned <code>Paint</code> shall not be modified
	 */
	public Paint getPaint()
	{
		return paint;
	}

	/**
	 *	Sets the paint of this shape.
	 *	The <code>null</code> value is allowed.
	 *	@param paint the new paint; The <code>Paint</code>
	 *	shall not be modified afterwards
	 */
	public void setPaint( Paint paint )
	{
		this.paint = paint;
	}
}
