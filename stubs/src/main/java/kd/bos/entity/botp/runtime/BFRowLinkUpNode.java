/* Stand-in for the Kingdee Cosmic platform (kd.bos): a BOTP row with the source rows it was pushed from. */
package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkUpNode {

    private final BFRowId rowId;
    private final Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    public BFRowLinkUpNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
        return sNodes;
    }
}
