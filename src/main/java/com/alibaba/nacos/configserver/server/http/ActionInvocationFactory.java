/*
 * Builds a registry from action names to bean methods once Spring has created all singletons, then
 * invokes those methods by name. After the context is set, afterSingletonsInstantiated scans each
 * bean annotated with ActionClass. Each declared method carrying Action is wrapped as a CGLIB
 * FastMethod paired with its bean instance. The HTTP handler calls haveActionOrNot and then invoke
 * with the request's parameters, both reading the map filled by that scan.
 */
package com.alibaba.nacos.configserver.server.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.cglib.reflect.FastClass;
import org.springframework.cglib.reflect.FastMethod;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/**
 *  action invoke factory with config client
 */
@Service
public class ActionInvocationFactory implements SmartInitializingSingleton, ApplicationContextAware {

    private ApplicationContext applicationContext;

    private static final Logger logger = LoggerFactory.getLogger(ActionInvocationFactory.class);
    /**
     * Keyed by the Action value; a later method with the same name replaces the earlier one
     * because put overwrites. It is a plain HashMap, written during the startup scan and read from
     * the handler's worker threads.
     */
    private final Map<String, MethodWithInstance> actionConfigs = new HashMap<>();

    @Override
    public void afterSingletonsInstantiated() {
        resolveActionClassBeans();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void resolveActionClassBeans() {
        Map<String, Object> actionClassBeans = applicationContext.getBeansWithAnnotation(ActionClass.class);
        for (Object provider : actionClassBeans.values()) {
            Class<?> clazz = provider.getClass();
            // getDeclaredMethods covers only methods declared on the bean's own runtime class, not
            // inherited ones.
            Method[] methods = clazz.getDeclaredMethods();
            if (methods.length == 0) {
                continue;
            }
            for (Method method : methods) {
                Annotation[] annotations = method.getAnnotations();
                if (annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        // Exact type comparison, so only Action itself qualifies, not other
                        // annotations on the method.
                        if (annotation.annotationType() == Action.class) {
                            resolveAction((Action) annotation, method, provider, clazz);
                        }
                    }
                }
            }
        }

    }

    public boolean haveActionOrNot(String actionName) {
        return actionConfigs.containsKey(actionName);
    }

    /**
     * Returns null both for an unknown name and for an action that returns null, so callers check
     * haveActionOrNot first to tell the two apart.
     */
    public Object invoke(String actionName, Object[] params) throws InvocationTargetException {
        MethodWithInstance methodWithInstance = actionConfigs.get(actionName);
        if (null == methodWithInstance) {
            return null;
        }

        Object[] contextPassObjects = params;
        Class[] types = methodWithInstance.getFastMethod().getParameterTypes();
        // A method taking a single Object[] would otherwise get params spread across its
        // parameters; wrapping passes the whole array as its one argument. Example: params
        // {"a","b"} becomes {{"a","b"}}.
        if (params != null && types.length == 1 && types[0] == Object[].class) {
            contextPassObjects = new Object[1];
            contextPassObjects[0] = params;
        }
        // An exception thrown inside the action reaches the caller wrapped in
        // InvocationTargetException.
        return methodWithInstance.getFastMethod().invoke(methodWithInstance.getProvider(), contextPassObjects);
    }


    /**
     * 解析到方法对象
     *
     * @param action
     * @param method
     * @param provider
     */
    private void resolveAction(Action action, Method method, Object provider, Class<?> clazz) {
        // A blank name stops the startup scan with a RuntimeException instead of registering under
        // an empty key.
        if (StringUtils.isBlank(action.value())) {
            logger.error("Action name can not be blank:" + provider.getClass().getCanonicalName() + ":" + method.getName());
            throw new RuntimeException("Action name can not be blank");
        }
        MethodWithInstance methodWithInstance = new MethodWithInstance();
        methodWithInstance.setProvider(provider);
        // FastMethod calls the method through generated code rather than Method.invoke.
        methodWithInstance.setFastMethod(FastClass.create(clazz).getMethod(method));

        this.actionConfigs.put(action.value(), methodWithInstance);

    }

    /**
     * Pairs a bean instance with one of its methods so invoke has a target to call on.
     */
    private static class MethodWithInstance {
        private Object provider;
        private FastMethod fastMethod;

        public FastMethod getFastMethod() {
            return fastMethod;
        }

        public void setFastMethod(FastMethod fastMethod) {
            this.fastMethod = fastMethod;
        }

        public void setProvider(Object provider) {
            this.provider = provider;
        }

        public Object getProvider() {
            return this.provider;
        }
    }

}
