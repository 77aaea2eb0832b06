/* Stand-in for the Kingdee Cosmic platform (kd.bos): a BOTP row id (bill id and entry id). */
package kd.bos.entity.botp.runtime;

import java.util.Objects;

public class BFRowId {

    private final Long billId;
    private final Long entryId;

    public BFRowId(Long billId, Long entryId) {
        this.billId = billId;
        this.entryId = entryId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId && Objects.equals(billId, ((BFRowId) o).billId) && Objects.equals(entryId, ((BFRowId) o).entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(billId, entryId);
    }
}
