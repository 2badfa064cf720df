package com.cyrenex.android.common.util;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class GenericsUtil {

    private GenericsUtil() {
    }

    /**
     * 取方法泛型返回类型的第 index 个类型参数
     *
     * @param method   方法
     * @param rawClass 返回类型的原始类型, 如 Future
     * @param index    类型参数序号
     */
    public static Class<?> getMethodGenericReturnType(Method method, Class<?> rawClass, int index) {
        Type returnType = method.getGenericReturnType();
        if (returnType instanceof ParameterizedType
                && rawClass.equals(((ParameterizedType) returnType).getRawType())) {
            Type[] args = ((ParameterizedType) returnType).getActualTypeArguments();
            if (index < args.length) {
                Type arg = args[index];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return Object.class;
    }
}
