/*
 * Keeps up to a fixed number of released objects for reuse and creates new ones reflectively when
 * none are left. release appends to the tail of a synchronized list and get takes from the head,
 * so reuse is oldest-first.
 */
package com.cyrenex.android.common.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ObjectPool<T> {

    private Class<T> mClass;

    private List<T> mPoolList;

    /**
     * Maximum number of retained objects; a non-positive constructor size falls back to FIX.
     */
    private int mSize;

    private static final int FIX = 20;

    public ObjectPool() {
        this(FIX);
    }

    @SuppressWarnings("unchecked")
    public ObjectPool(int size) {
        this.mSize = size <= 0 ? FIX : size;
        mPoolList = Collections.synchronizedList(new LinkedList<T>());
        // Walks up the generic superclasses to find a concrete type argument. One is found only
        // when a subclass fixes T; otherwise the loop reaches Object and mClass stays null.
        Class<?> clazz = getClass();
        while (clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                ParameterizedType mParameterizedType = (ParameterizedType) type;
                Type[] tArray = mParameterizedType.getActualTypeArguments();
                if (tArray[0] instanceof Class<?>) {
                    mClass = (Class<T>) tArray[0];
                    break;
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    @SuppressWarnings("unchecked")
    public T get(Class<T> t) {
        T object = null;
        // With an empty pool, a fresh instance is built through the class's no-argument
        // constructor, and any reflection failure is wrapped in a RuntimeException.
        if (mPoolList.size() == 0) {
            try {
                object = getIntance(t);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            object = mPoolList.remove(0);
        }
        return object;
    }

    private T getIntance(Class<T> t) throws IllegalAccessException, InstantiationException {
        return t.newInstance();
    }


    public void release(T obj) {
        if (null == obj) {
            return;
        }
        // At capacity the oldest entry is dropped first, so releasing never grows the list past
        // mSize.
        if (mPoolList.size() >= mSize) {
            mPoolList.remove(0);
        }
        mPoolList.add(obj);
    }

    /**
     * Returns the pool's own synchronized list, not a copy.
     */
    List<T> getPoolList() {
        return mPoolList;
    }

}
