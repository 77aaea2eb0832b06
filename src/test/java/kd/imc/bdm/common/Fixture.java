package kd.imc.bdm.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import standin.StandInServer;

/**
 * Shared test fixture: an empty store and a known request context per test, the stand-in server, stored data.
 */
public final class Fixture {

    private static StandInServer server;

    private Fixture() {
    }

    /** Empties the store and sets the request context of user 1 in org 100. */
    public static void reset() {
        // Every test starts from an empty store; org 100, user 1 and tenant "tenant" are the
        // values the tests build URLs and rows from.
        MemoryStore.clear();
        RequestContext ctx = RequestContext.get();
        ctx.setOrgId(100L);
        ctx.setUserId("1");
        ctx.setUserName("tester");
        ctx.setTenantId("tenant");
        ctx.setTraceId("trace-1");
    }

    /**
     * One server is started on first use and shared by all tests; synchronized so that concurrent
     * first calls start only one.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** Stores an object of the entity with the given property/value pairs and returns it (with its id). */
    public static DynamicObject save(String entity, Object... propertyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments are read as property, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < propertyValues.length; i += 2) {
            obj.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Stores one setting of a group and drops the group's cache. */
    public static void setting(String type, String key, String value) {
        save("bdm_imc_config", "type", type, "key", key, "value", value);
        // Dropping the group's cache makes the next lookup read the value just saved.
        ImcConfigUtil.removeCache(type);
    }

    /** Waits up to five seconds for work done on a background thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up silently after 100 polls 50 ms apart, even if the condition never holds;
        // callers assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }
}
