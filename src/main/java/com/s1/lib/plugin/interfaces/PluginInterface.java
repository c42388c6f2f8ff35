/*
 * Lets the SDK call a plugin method by name and parameter types through reflection, so callers
 * need not know the plugin's class.
 */
package com.s1.lib.plugin.interfaces;

import com.s1.lib.util.LogUtil;

import java.lang.reflect.Method;

/** A plugin the SDK holds; any of its public methods can be called by name. */
public interface PluginInterface {

    /**
     * Calls the public method with this name whose parameters accept the given types, and returns
     * its result. A plugin without such a method, or one that throws, gives null.
     */
    default Object invoke(String methodName, Class<?>[] paramTypes, Object[] args) {
        // Null types mean a method with no parameters.
        Class<?>[] types = paramTypes == null ? new Class<?>[0] : paramTypes;
        for (Method method : getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Public methods only, inherited ones included; the name and parameter count must
            // match before the types are checked.
            if (!method.getName().equals(methodName) || params.length != types.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < params.length && match; i++) {
                // Each declared type must accept the given one. Example: given String.class, an
                // Object parameter matches; given int.class, only an int parameter matches, not
                // Integer.
                match = params[i].isAssignableFrom(types[i]);
            }
            if (match) {
                try {
                    // The first match in getMethods order wins, and that order is unspecified when
                    // two overloads both fit.
                    return method.invoke(this, args);
                } catch (Exception e) {
                    LogUtil.warn("Plugin", "invoke " + methodName + " failed: " + e);
                    return null;
                }
            }
        }
        LogUtil.debug("Plugin", getClass().getSimpleName() + " has no " + methodName);
        return null;
    }
}
