/*
 * Stand-in for the platform: calls a business service of another app by name. The services are the
 * ones deployed beside this app; here that is the report centre's work bench service, served by the
 * stand-in HRPTMCWorkBenchService.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.hr.hrptmc.service.HRPTMCWorkBenchService;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hrmp/hrptmc/IHRPTMCWorkBenchService", new HRPTMCWorkBenchService());
    }

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String appId, String module, String serviceName, String methodName,
                                          Object... args) {
        Object service = SERVICES.get(appId + "/" + module + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + " in " + appId + "/" + module);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException
                            ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + methodName + " on " + serviceName);
    }
}
