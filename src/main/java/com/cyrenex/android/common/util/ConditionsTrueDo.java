/*
 * Holds non-null values in a list until a flag and a listener allow them through. While the flag
 * is false, or no listener is set, values are queued and the oldest is dropped once the list
 * reaches maxCounter. While the flag is true and a listener is set, each add first drains the
 * queue to the listener in order and then passes on the new value. setFlag only flips the flag;
 * queued values move on the next add.
 */
package com.cyrenex.android.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 作用：执行条件
 * 1.paramSize:容器容量,小于0采用默认容量；也可传入自定义容器
 * 2.listener：监听器，当setFlag为true时可获得传入的param
 * 3.一，setFlag(false)  无条件时将一直往容器中添加进来的param
 *      二，setFlag(true)当标志位为true时将param往listener中传
 *      三，setFlag(true) && listener==null 时将param存入容器
 * 4.no：容器所存对象均不能为null
 */
public class ConditionsTrueDo<Param> {
	/**
	 * 容器
	 */
	List<Param> mList;
	/**
	 * 容器最大容量
	 */
	int maxCounter = 1000;
	/**
	 * 标志位
	 */
	boolean mFlag;
	/**
	 * 监听器
	 */
	ConditionsTrueListener<Param> mListener;

	public interface ConditionsTrueListener<Param> {
		void getParam(Param param);
	}

	public ConditionsTrueDo(ConditionsTrueListener<Param> listener) {
		this(1000, listener);
	}

	/**
	 * 方法重载 自定义容器容量(小于0时采用默认容量)
	 */
	public ConditionsTrueDo(int paramSize, ConditionsTrueListener<Param> listener) {
		// A negative size keeps the default of 1000.
		if (paramSize >= 0)
			maxCounter = paramSize;
		mListener = listener;
		mList = Collections.synchronizedList(new LinkedList<Param>());
	}

	/**
	 * 方法重载 自定义容器
	 */
	public ConditionsTrueDo(List<Param> list, ConditionsTrueListener<Param> listener) {
		// A supplied list is used as given, without a synchronized wrapper, and maxCounter stays
		// at 1000.
		if (list == null) {
			mList = Collections.synchronizedList(new ArrayList<Param>());
		} else {
			mList = list;
		}
		mListener = listener;
	}

	public void add(Param param) {
		if (param == null)
			return;
		if (!mFlag) {
			// 无条件时将一直往容器中添加
			if (mList.size() >= maxCounter)
				mList.remove(0);
			mList.add(param);
		} else {
			if (mListener != null) {
				// 首先处理未处理的容器中的对象
				dispatchParam();
				// 标志位为true时将当前param往listener中传
				mListener.getParam(param);
			} else {
				if (mList.size() >= maxCounter)
					mList.remove(0);
				mList.add(param);
			}
		}
	}

	/**
	 * 先将容器中的对象往外传
	 */
	private void dispatchParam() {
		if (!mList.isEmpty() && mListener != null) {
			// A synchronizedList needs its own lock held while iterating. iterator.remove empties
			// the queue as each value is handed on.
			synchronized (mList) {
				Iterator<Param> iterator = mList.iterator();
				while (iterator.hasNext()) {
					Param next = iterator.next();
					iterator.remove();
					mListener.getParam(next);
				}
			}
		}
	}

	/**
	 * false不处理 true 转向listener处理容器中对象并监听新对象
	 */
	public void setFlag(boolean flag) {
		mFlag = flag;
	}

	public void clear() {
		mList.clear();
	}
}
