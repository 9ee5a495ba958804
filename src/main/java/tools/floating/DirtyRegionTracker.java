package tools.floating;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import graph.ElementCursor;
import graph.NodeList;
import tools.geom.GeometryUtil;

/**
 DirtyRegionTracker keeps track of which part of the world are "dirty"
 and keeps a rectangle for re-painting. The time to check is dependent on the number
 of added dirty objects.

 @see Canvas
 */
public class DirtyRegionTracker implements tools.event.CanvasListener {

    public DirtyRegionTracker(Canvas view) {
        m_view = view;
        m_dirtyRegion = null;
        m_paused = false;
        m_paintables = new NodeList();
        m_shapes = new ArrayList();
        m_boundsProvider = new ArrayList();
    }

    public Canvas getCanvas() {
        return m_view;
    }

    public void addPainter(Paintable painter) {
        if (painter == null) return;
        m_paintables.add(painter);
    }

    public void removePainter(Paintable painter) {
        if (painter == null) return;
        m_paintables.remove(painter);
    }

    public void addBoundsProvider(BoundsProvider provider) {
        if (provider == null) return;
        m_boundsProvider.add(provider);
    }

    public void removeBoundsProvider(BoundsProvider provider) {
        if (provider == null) return;
        m_boundsProvider.remove(provider);
    }

    public void addShape(BoundedShape shape) {
        if (shape == null) return;
        m_shapes.add(shape);
    }

    public void removeShape(BoundedShape shape) {
        if (shape == null) return;
        m_shapes.remove(shape);
    }

    /**
     * Type 0 repaints; types 3 and 4 only discard the tracked region so the next repaint covers
     * the whole view.
     */
    public void handleEvent(tools.event.CanvasEvent event) {
        switch (event.getType()) {
            case 0: {
                /* we don't check whether an update even
                    * was ok but rather if the source was ok */
                final Object tmp    = event.getSource();
                // The model is locked during the repaint only when the source is ready and valid;
                // the earlier lock state is restored afterwards.
                final boolean ok   = (tmp instanceof tools.event.EventSource)
                                      && ((tools.event.EventSource)tmp).isReady()
                                      && ((tools.event.EventSource)tmp).isValid();
                final boolean lock = m_view.getModel().isLocked();
                if(ok) {
                    m_view.getModel().setLocked(true);
                }
                repaintDirty();
                if(ok) {
                    /* revert */
                    m_view.getModel().setLocked(lock);
                }}
                break;
            case 3:
                resetDirty();
                break;
            case 4:
                resetDirty();
                break;
        }
    }

    public void resetDirty() {
        m_dirtyRegion = null;
    }

    public void repaint() {
        m_view.updateView();
    }

    /**
     * While paused, and on the first call after a reset, the whole view is refreshed; otherwise
     * only the computed world rectangle is refreshed.
     */
    public void repaintDirty() {
        if (m_paused) {
            m_view.updateView();
            resetDirty();
        } else {
            if (m_dirtyRegion == null) {
                /* no previous dirty region: compute it and
                   refresh the whole view */
                computeDirtyRegion();
                m_view.updateView();
            } else {
                final Rectangle2D.Double rect = computeDirtyRegion();
                if (rect.width > 0. && rect.height > 0.) {
                    m_view.updateWorldRect(rect.x, rect.y, rect.width, rect.height);
                }
            }
        }
    }

    public boolean isPaused() {
        return m_paused;
    }

    public void setPaused(boolean paused) {
        m_paused = paused;
        resetDirty();
    }

    /**
     * Returns the union of the previous and current dirty bounds clipped to the visible world area
     * with a margin of 10, and keeps the current bounds for the next call.
     */
    private Rectangle2D.Double computeDirtyRegion() {
        final double x = m_view.toWorldX(0);
        final double y = m_view.toWorldY(0);

        final Rectangle2D.Double canvasmaxregion = new Rectangle2D.Double(x, y,
                                                                          m_view.toWorldX(m_view.getWidth()) - x,
                                                                          m_view.toWorldY(m_view.getHeight()) - y);

        final Rectangle2D.Double tmp = new Rectangle2D.Double();
        final Rectangle2D.Double dirty = new Rectangle2D.Double();

        // A width and height of -1 mark an empty rectangle that the union leaves out.
        dirty.setRect(0., 0., -1., -1.);
        ElementCursor c = m_paintables.cursor();
/* iterate through all the painters;
   gather their bounds and intersect the canvas area. Add to
   dirty bounds rectangle.
*/
while(c.ok())
{
  tmp.setRect(0., 0., -1., -1.);
  GeometryUtil.union(((Paintable)c.current()).getBounds(),
			      tmp, tmp);
  /* only count bounds that touch the canvas area */
  if(canvasmaxregion.intersects(tmp)) {
    GeometryUtil.union(dirty, tmp, dirty);
  }
  c.next();
}

        /* fetch shapes dirty bounds & check they are inside canvas*/
        int size = m_shapes.size();
        for (int i = 0; i < size; ++i) {
            final BoundedShape shape = (BoundedShape) m_shapes.get(i);
            tmp.setRect(0., 0., -1., -1.);
            shape.calcUnionRect(tmp);
            if (canvasmaxregion.intersects(tmp)) {
                GeometryUtil.union(dirty, tmp, dirty);
            }
        }

        /* fetch bounds provider dirty bounds & check they 
           are inside canvas*/
        size = m_boundsProvider.size();
        for (int i = 0; i < size; ++i) {
            final BoundsProvider bp = (BoundsProvider) m_boundsProvider.get(i);
            tmp.setRect(0., 0., -1., -1.);
            bp.calcBounds(tmp);
            if (canvasmaxregion.intersects(tmp)) {
                GeometryUtil.union(dirty, tmp, dirty);
            }
        }

        /* If we do not have a dirty-rectangle - i.e. first time */
        if (m_dirtyRegion == null) {
            m_dirtyRegion = canvasmaxregion;
        }

        /* compute the union between all bounds and current dirty rect
           and constrain to canvas bounds */
        GeometryUtil.union(m_dirtyRegion, dirty, tmp);
        GeometryUtil.intersect(canvasmaxregion, tmp, tmp);

        // The margin is applied only when the clipped rectangle is not empty, so an empty result
        // keeps its negative size.
        if (tmp.width >= 0. && tmp.height >= 0.) {
            /* add a margin of 10 on each side */
            tmp.x -= 10;
            tmp.y -= 10;
            tmp.width += 20;
            tmp.height += 20;
        }

        // The unclipped current bounds are stored, so the next call also covers where things were
        // drawn this time.
        m_dirtyRegion = dirty;

        return tmp;
    }

    private NodeList m_paintables;
    private List m_shapes;
    private List m_boundsProvider;

    private Rectangle2D.Double m_dirtyRegion;
    private boolean m_paused;
    private final Canvas m_view;
}
