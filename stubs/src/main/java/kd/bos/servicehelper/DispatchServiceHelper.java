/*
 * Stand-in for the Kingdee Cosmic platform (kd.bos): calls to the services of other applications. Those applications
 * are not here: whoever plays them (a test, the example) registers a handler by cloud/app/service/method.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String cloudId, String appId, String serviceName, String methodName,
                                Function<Object[], Object> handler) {
        HANDLERS.put(String.join("/", cloudId, appId, serviceName, methodName), handler);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Function<Object[], Object> handler = HANDLERS.get(String.join("/", cloudId, appId, serviceName, methodName));
        if (handler == null) {
            throw new KDBizException("service not found: " + String.join("/", cloudId, appId, serviceName, methodName));
        }
        return handler.apply(params);
    }

    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName, String methodName, Object... params) {
        return invokeBizService(factoryQualifiedPrefix, appId, serviceName, methodName, params);
    }
}
