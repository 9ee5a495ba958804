package tools.floating;

import java.util.List;

/**
 * A cursor over the bends of one edge, from source to target.
 */
public class EdgeBendIterator {
    /**
     * Reads the edge's live list, so adding or removing bends while iterating shifts what current
     * returns.
     */
    EdgeBendIterator(List<BendHandle> bends) {
        m_bends = bends;
    }

    public boolean ok() {
        return m_index < m_bends.size();
    }

    public void next() {
        m_index++;
    }

    public BendHandle current() {
        return m_bends.get(m_index);
    }

    private final List<BendHandle> m_bends;
    private int m_index;
}
