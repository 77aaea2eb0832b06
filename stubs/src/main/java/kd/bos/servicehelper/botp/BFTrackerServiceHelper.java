/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): BOTP link tracking. A link (target bill/entry <- source
 * bill/entry) is kept as a row of the stand-in entity "botp_link", added by whoever plays the pushing application.
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BFTrackerServiceHelper {

    public static void addLink(String targetEntity, Long tBillId, Long tEntryId, Long sBillId, Long sEntryId) {
        DynamicObject link = new DynamicObject("botp_link");
        link.set("tentity", targetEntity);
        link.set("tbillid", tBillId);
        link.set("tentryid", tEntryId);
        link.set("sbillid", sBillId);
        link.set("sentryid", sEntryId);
        MemoryStore.save("botp_link", link);
    }

    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, Long[] billIds, OperateOption option) {
        return nodes(new QFilter("tentity", "=", entityNumber).and("tbillid", "in", billIds));
    }

    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entryNumber, Long[] billIds,
                                                        Long[] entryIds, OperateOption option) {
        return nodes(new QFilter("tentity", "=", entityNumber).and("tbillid", "in", billIds)
                .and("tentryid", "in", Arrays.asList(entryIds)));
    }

    private static List<BFRowLinkUpNode> nodes(QFilter filter) {
        Map<BFRowId, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (DynamicObject link : MemoryStore.query("botp_link", filter.toArray())) {
            BFRowId target = new BFRowId(link.getLong("tbillid"), link.getLong("tentryid"));
            BFRowId source = new BFRowId(link.getLong("sbillid"), link.getLong("sentryid"));
            nodes.computeIfAbsent(target, BFRowLinkUpNode::new).getSNodes().put(source, new BFRowLinkUpNode(source));
        }
        return new ArrayList<>(nodes.values());
    }
}
