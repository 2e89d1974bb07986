/*
 * Forwards each call made on a dynamic proxy of an SDK listener interface to the public method of
 * the same name on a wrapped app listener, which it finds by reflection at call time.
 * newProxyInstance builds the proxy around this handler, so every proxy call, including Object
 * methods such as hashCode, passes through invoke and returns the app method's result.
 */
package com.valretix.platform.toutiao;

import com.valretix.platform.core.ProxyInvokeHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 关于动态代理的 InvokeHandler
 * The InvokeHandler of DynamicProxy
 */
class ToutiaoInvokeHandler implements InvocationHandler {
	
	private Object mProxyImpl;
	
	ToutiaoInvokeHandler(Object implementation) {
		mProxyImpl = implementation;
	}
	
	static Object newProxyInstance(Class<?>[] interfaces, InvocationHandler h) {
		return Proxy.newProxyInstance(
				ProxyInvokeHandler.class.getClassLoader(),
				interfaces,
				h);
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object object = null;
		
		switch (method.getName()) {
			case "onInteractionAdLoad":
			case "onSplashAdLoad":
			case "onRewardVideoAdLoad":
				// The SDK passes its own ad type here, while the app listener declares the
				// parameter as Object, so the lookup uses Object.class rather than the SDK
				// method's parameter types.
				Method onAdLoadMethod = mProxyImpl.getClass().getMethod(method.getName(), Object.class);
				onAdLoadMethod.setAccessible(true);
				object = onAdLoadMethod.invoke(mProxyImpl, args);
				break;
			case "":
				Method onFeedAdLoadMethod = mProxyImpl.getClass().getMethod(method.getName(), List.class);
				object = onFeedAdLoadMethod.invoke(mProxyImpl, args);
				break;
				
			default:
				// Other callbacks need a public method on the app listener with the same name and
				// parameter types; if there is none, getMethod throws NoSuchMethodException out of
				// the proxy call.
				Method commonMethod = mProxyImpl.getClass().getMethod(method.getName(), method.getParameterTypes());
				commonMethod.setAccessible(true);
				object = commonMethod.invoke(mProxyImpl, args);
				break;
		}
		return object;
	}
}
