package com.valretix.platform.core;

import com.valretix.common.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 
 * <p> 动态代理委托类</p>
 *
 */
public class ProxyInvokeHandler implements InvocationHandler{
    private static final String TAG = "ValretixAds_ProxyInvokeHandler";
	
    private Object mImpl;
    
    /**
     * 构造函数
     * @param impl 被代理的实现对象
     */
    public ProxyInvokeHandler(Object impl) {
        mImpl = impl;
    }
    
    /**
     * 新建一个代理类实例
     * @param interfaces 接口列表类数组
     * @param h 代理委托类
     * @return 代理类实例
     */
    public static Object   newProxyInstance(Class<?>[] interfaces,
    		 InvocationHandler h){
    	// The proxy is defined in this class's loader, so every interface passed must be visible
    	// from it.
    	return   Proxy.newProxyInstance(ProxyInvokeHandler.class.getClassLoader(),
                 interfaces, h);
    }
    
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        LogUtil.d(TAG, "proxy invoke method #" + method.getName());
        // Forwards by name and parameter types to the impl's public methods, inherited ones
        // included. What the method throws reaches the caller; lookup failures are printed and
        // yield null, which the proxy turns into a NullPointerException for primitive return
        // types.
        try {
            return mImpl.getClass()
            		.getMethod(method.getName(), method.getParameterTypes())
                            .invoke(mImpl, args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        return null;
    }

}
