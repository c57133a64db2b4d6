package kd.tdc.tdcs.bussiness;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the neighbouring module's service factory: the one instance of each service.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object getServiceNoNeedRegister(Class<?> serviceClass) {
        return SERVICES.computeIfAbsent(serviceClass, type -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        });
    }
}
