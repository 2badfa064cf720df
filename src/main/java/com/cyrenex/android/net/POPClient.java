/*
 * Turns annotated Java interfaces into request proxies and sends request messages on background
 * threads. init creates one shared client: the constructor copies the policy and fills the user
 * agent, signing key and app key from package data. getProxy builds an APIProxy, whose
 * AnnotationAPIParser maps each annotated method to an APIMethodDefination once. Each call then
 * builds a POPMessage and hands it to asyncSend or send. asyncSend runs HttpConnectRequestCallable
 * on a new thread per call, and send waits on that path with a latch-based callback for up to the
 * policy timeout.
 */
package com.cyrenex.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyrenex.android.cache.CacheManager;
import com.cyrenex.android.common.util.GenericsUtil;
import com.cyrenex.android.common.util.Ulog;
import com.cyrenex.android.net.annotation.API;
import com.cyrenex.android.net.annotation.APIParameter;
import com.cyrenex.android.net.annotation.Cache;
import com.cyrenex.android.net.connector.HttpConnectRequestCallable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * POP SDK 入口类<br>
 */
public class POPClient {

    /**
     * Log打印Tag
     */
    public static final String LOG_TAG = "POPClient";

    /**
     * Shared client, set only by init and only on its first call; it stays null until then, and
     * instances made with the public constructor are not stored here.
     */
    public static POPClient INSTANCE;

    /**
     * POP SDK配置策略
     */
    public POPClientPolicy policy;
    /**
     * Holds the application context rather than the context passed in, so the client does not keep
     * a shorter-lived component alive.
     */
    public Context context;

    private String packageName;

    private String versionName;

    /**
     * User agent built in init, for example "POP_Android_SDK 1.0/pkg_2.3" for package pkg and
     * version 2.3; it stays null if init fails before that step.
     */
    private String ua;

    /**
     * 初始化POP客户端
     * 
     * @param context
     *            Android上下文
     * @param policy
     *            POP客户端配置
     */
    public synchronized static void init(final Context context, final POPClientPolicy policy) {
        // Later calls are ignored even with a different context or policy; synchronized keeps two
        // threads from both creating a client.
        if (INSTANCE == null) {
            INSTANCE = new POPClient(context, policy);
        }
    }

    public POPClient(Context context, POPClientPolicy policy) {
        this.context = context.getApplicationContext();
        // Works on a copy, so later changes to the caller's policy do not reach this client; the
        // copy's serverHost comes from WzSdkSwitcher, not from the given policy.
        this.policy = policy.clone();
        // Must run after context and policy are assigned, because it reads both.
        init();
    }

    private void init() {
        try {
            CacheManager.setCacheDirName("POPLocation");
            CacheManager.initContext(context);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA);
            this.packageName = packageInfo.packageName;
            this.versionName = packageInfo.versionName;
            ua = "POP_Android_SDK 1.0/" + packageName + '_' + versionName;
            // The signing key defaults to the package name's UTF-8 bytes only when the caller
            // supplied none.
            if (this.policy.signingKey == null) {
                this.policy.signingKey = packageInfo.packageName.getBytes("UTF-8");
            }
            // The app key is read from the manifest meta-data key only when the policy has none;
            // toString accepts a meta-data value of any type, such as a number.
            if (this.policy.appKey == null && packageInfo.applicationInfo.metaData != null) {
                Object appKeyAndroidMetaData = packageInfo.applicationInfo.metaData.get("com.cyrenex.api.appKey");
                if (appKeyAndroidMetaData != null) {
                    this.policy.appKey = appKeyAndroidMetaData.toString();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the client is still built and fields not yet
            // reached keep their previous values.
            Ulog.w(LOG_TAG, "POPClient.init Exception: " + e.getMessage());
        }
    }

    /**
     * 基于Java提供API描述文件创建API代理
     * 
     * @param proxyInterface
     *            API描述接口
     * @return API代理
     */
    @SuppressWarnings("unchecked")
    public <T> T getProxy(final Class<T> proxyInterface) {
        Ulog.i(LOG_TAG, "Get Proxy Object for " + proxyInterface.getName());
        try {
            // Uses this class's loader; a non-interface argument throws IllegalArgumentException,
            // which is logged, so callers must handle a null return.
            return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { proxyInterface },
                    new APIProxy(this, proxyInterface));
        } catch (IllegalArgumentException e) {
            Ulog.w(LOG_TAG, "POPClient.getProxy IllegalArgumentException: " + e.getMessage());
        } catch (Exception e) {
            Ulog.w(LOG_TAG, "POPClient.getProxy RuntimeException: " + e.getMessage());
        }
        return null;
    }

    /**
     * 异步调用POP接口
     * 
     * @param message
     *            POP接口消息
     * @param responseType
     *            返回内容类型
     * @param callback
     *            回调
     * @return 异步回调Future
     */
    public <T> Future<T> asyncSend(final POPMessage message, final Class<T> responseType,
            final FeedbackCallback<T> callback) {

        // Writes the client policy into the message itself, so the message later reports this
        // policy as its own.
        if (message.policy == null) {
            message.policy = policy;
        }

        // Each call starts a new thread, with no pool; the returned FutureTask is the handle to
        // that run, and the user-agent string is passed along.
        FutureTask<T> future = new FutureTask<T>(new HttpConnectRequestCallable<T>(message, responseType, callback, ua));
        new Thread(future).start();

        return future;
    }

    /**
     * 同步调用POP接口
     * 
     * @param message
     *            POP消息
     * @param responseType
     *            返回内容类型
     * @return 返回内容
     * @throws InterruptedException
     *             POP线程中断
     * @throws ExecutionException
     *             接口调用失败
     * @throws TimeoutException
     *             接口调用超时
     */
    @SuppressWarnings("unchecked")
    public <T> T send(final POPMessage message, final Class<T> responseType) throws InterruptedException,
            ExecutionException, TimeoutException {

        // A latch of one is released by whichever of body, failure or cancel arrives first.
        final CountDownLatch requestCount = new CountDownLatch(1);
        // Shared between the request thread and this waiting thread; countDown and await order the
        // writes before the reads, so the fields need no extra locking.
        final Response response = new Response();

        FeedbackCallback<T> cb = new FeedbackCallback<T>() {

            // Headers are dropped in synchronous mode; only the body or the error reaches the
            // caller.
            @Override
            public void feedbackHeader(final String key, final String value) {

            }

            @Override
            public void feedbackBody(final T body) {
                response.result = body;
                requestCount.countDown();
            }

            @Override
            public void failed(final Throwable e) {
                response.error = e;
                requestCount.countDown();
            }

            @Override
            public void cancelled() {
                response.error = new CancellationException(message.name + " cancelled");
                requestCount.countDown();
            }
        };

        long startTime = System.currentTimeMillis();
        // asyncSend fills message.policy when it is missing, so the wait below normally uses that
        // policy's timeout, 60000 ms by default.
        asyncSend(message, responseType, cb);

        boolean awaitResult = requestCount.await(message.policy == null ? this.policy.timeout
                : message.policy.timeout, TimeUnit.MILLISECONDS);
        if (!awaitResult) {
            Ulog.w(LOG_TAG, "Synchronous API [" + message.name + "] send request timeout.");
            // The Future from asyncSend is not kept, so the request thread keeps running after
            // this exception.
            throw new TimeoutException("send msg timeout with " + (System.currentTimeMillis() - startTime) + "ms");
        } else {
            if (response.error != null) {
                // Wraps the callback's error with the elapsed time, for example "cost350ms" after
                // 350 ms.
                throw new ExecutionException("cost" + (System.currentTimeMillis() - startTime) + "ms", response.error);
            }
            // Unchecked cast of whatever feedbackBody delivered; the result is null if the body
            // was null.
            return (T) response.result;
        }
    }

    /**
     * 线程间传递调用结果
     */
    public static class Response {
        /**
         * POP调用结果
         */
        Object result;
        /**
         * 操作异常信息
         */
        Throwable error;
    }

    /**
     * Per-method data that the parser produces and doInvoke reads: paramNames maps each request
     * parameter name to an argument index, ansyInvoke marks a trailing FeedbackCallback, and
     * cacheType 0 means no caching.
     */
    static class APIMethodDefination {

        Method method;
        POPClientPolicy policy;
        String api;
        String protocol;
        Map<String, Integer> paramNames;
        boolean ansyInvoke = false;
        List<Integer> cacheKeyParams;
        int cacheType;

        @Override
        public String toString() {
            return new StringBuilder(" api [ name=").append(api).append("; method name=").append(method.getName())
                    .append(" ]").toString();
        }
    }

    static final class AnnotationAPIParser {

        private AnnotationAPIParser() {
        }

        public static Map<Method, APIMethodDefination> parseDefinations(final POPClientPolicy clientPolicy,
                final Class<?> proxyInterface) {
            API classConfigAPI = proxyInterface.getAnnotation(API.class);

            Map<Method, APIMethodDefination> definations = new LinkedHashMap<Method, APIMethodDefination>();

            // Only methods declared on this interface are seen; inherited methods get no
            // definition, so invoke rejects them.
            for (Method method : proxyInterface.getDeclaredMethods()) {
                if (!Modifier.isPublic(method.getModifiers())) {
                    continue;
                }
                String api_name = null;
                String protocol = null;
                if (classConfigAPI != null) {
                    api_name = classConfigAPI.value();
                    if (classConfigAPI.protocol() != null && classConfigAPI.protocol().length() > 0) {
                        protocol = classConfigAPI.protocol();
                    }
                }

                API methodConfigAPI = method.getAnnotation(API.class);
                if (methodConfigAPI != null) {
                    if (methodConfigAPI.value() != null && methodConfigAPI.value().length() > 0) {
                        api_name = methodConfigAPI.value();
                    }
                    if (methodConfigAPI.protocol() != null && methodConfigAPI.protocol().length() > 0) {
                        protocol = methodConfigAPI.protocol();
                    }
                } else {
                    // Methods without their own @API are left out even when the interface carries
                    // one.
                    continue;
                }
                APIMethodDefination methodDefinationUtil = new APIMethodDefination();
                methodDefinationUtil.api = api_name;
                methodDefinationUtil.protocol = protocol;
                methodDefinationUtil.method = method;
                Annotation[][] paramAnnotations = method.getParameterAnnotations();
                Class<?>[] args = method.getParameterTypes();

                int argsLength = args.length;

                Cache cache = method.getAnnotation(Cache.class);

                if (cache != null) {
                    methodDefinationUtil.cacheType = cache.value();
                    // The key-index list exists only for @Cache methods, so cacheKeyParams stays
                    // null otherwise.
                    methodDefinationUtil.cacheKeyParams = new ArrayList<Integer>(argsLength);
                }

                if (paramAnnotations != null && args != null && args.length > 0) {

                    if (paramAnnotations.length != argsLength) {
                        Ulog.w(LOG_TAG, method.getName()
                                + " paramAnnotations.length and args.length is not equale");
                        // On a length mismatch the whole method is dropped, and calls to it later
                        // fail in invoke.
                        continue;
                    }
                    methodDefinationUtil.paramNames = new LinkedHashMap<String, Integer>();

                    for (int index = 0; index < argsLength; index++) {
                        for (Annotation anno : paramAnnotations[index]) {
                            if (APIParameter.class.equals(anno.annotationType())) {
                                APIParameter parameter = (APIParameter) anno;
                                // Only the first @APIParameter on an argument counts; if two
                                // arguments share a name, the later index replaces the earlier
                                // one.
                                methodDefinationUtil.paramNames.put(parameter.value(), index);

                                if (cache != null && parameter.cacheKey()) {
                                    methodDefinationUtil.cacheKeyParams.add(index);
                                }
                                break;
                            }
                        }
                    }
                    // A call is asynchronous only when the last parameter type is a
                    // FeedbackCallback; methods without parameters are always synchronous.
                    Class<?> lastParam = args[argsLength - 1];
                    if (FeedbackCallback.class.isAssignableFrom(lastParam)) {
                        methodDefinationUtil.ansyInvoke = true;
                    }
                }

                definations.put(method, methodDefinationUtil);
            }
            return definations;
        }
    }

    /**
     * Parses the interface once at construction, so each call costs only a map lookup by Method.
     */
    static class APIProxy implements InvocationHandler {

        private final Map<Method, APIMethodDefination> methodDefinations;

        private final POPClient client;

        public APIProxy(final POPClient client, final Class<?> proxyInterface) {
            this.client = client;
            methodDefinations = AnnotationAPIParser.parseDefinations(this.client.policy, proxyInterface);
        }

        @SuppressWarnings("unchecked")
        private Object doInvoke(final APIMethodDefination methodDefination, final Object proxy, final Method method,
                final Object[] args) throws Exception {
            POPMessage message = new POPMessage(client, methodDefination.api);
            if (methodDefination.paramNames != null) {
                for (Map.Entry<String, Integer> entry : methodDefination.paramNames.entrySet()) {
                    // Each named argument is added by its index, and null arguments are added as
                    // null values.
                    message.bodyParam(entry.getKey(), args[entry.getValue()]);
                }
            }
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    // The first POPClientPolicy argument becomes the message policy, even if it is
                    // also sent as a named parameter.
                    if (arg instanceof POPClientPolicy) {
                        message.policy((POPClientPolicy) arg);
                        break;
                    }
                }
            }

            if (methodDefination.cacheType > 0) {
                message.cacheType = methodDefination.cacheType;
                // For example, api "user", key indices [0, 2] and arguments ("42", x, 7) give
                // "api:user|42|7".
                message.cacheKey = cacheKey(methodDefination, args);
            }

            // Protocol precedence is the annotation, then the message's own policy, then the
            // client policy.
            message.protocol = methodDefination.protocol != null ? methodDefination.protocol
                    : message.policy != null ? message.policy.protocol : client.policy.protocol;

            Class<?> returnType = method.getReturnType();

            if (methodDefination.ansyInvoke) {
                Ulog.w(LOG_TAG, "Asynchronous invoke " + method.getName());
                FeedbackCallback<?> callback = (FeedbackCallback<?>) args[args.length - 1];
                // For a Future return type, the response type is the Future's type argument, so
                // Future<User> yields User.
                if (Future.class.isAssignableFrom(returnType)) {
                    return message.asyncSend(
                            (Class<Object>) GenericsUtil.getMethodGenericReturnType(method, Future.class, 0),
                            (FeedbackCallback<Object>) callback);
                } else if (void.class.equals(returnType)) {
                    message.asyncSend((Class<Object>) returnType, (FeedbackCallback<Object>) callback);
                    return null;
                } else {
                    // Any other return type is used as the response type, and the proxy returns
                    // null at once.
                    message.asyncSend((Class<Object>) returnType, (FeedbackCallback<Object>) callback);
                    return null;
                }
            } else {
                Ulog.w(LOG_TAG, "Synchronous invoke " + method.getName());
                // Blocks until the response or the policy timeout; the return type is the response
                // type.
                return message.send((Class<Object>) returnType);
            }
        }

        private String cacheKey(final APIMethodDefination methodDefination, final Object[] args) {
            StringBuilder sb = new StringBuilder("api:").append(methodDefination.api);
            if (methodDefination.cacheKeyParams != null) {
                for (int i : methodDefination.cacheKeyParams) {
                    // Each key argument is appended through its string form, so null becomes
                    // "null".
                    sb.append('|').append(args[i]);
                }
            }
            return sb.toString();
        }

        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Exception {
            Ulog.w(LOG_TAG, "Start invoke " + method.getName());
            if (Object.class.equals(method.getDeclaringClass())) {
                // Object methods are not API calls: equals compares the proxy by identity, and
                // hashCode and toString run on this handler.
                return "equals".equals(method.getName()) ? proxy == args[0] : method.invoke(this, args);
            }
            APIMethodDefination methodDefination = methodDefinations.get(method);
            if (methodDefination == null) {
                Ulog.w(LOG_TAG, method.getName() + " can not be proxy");
                // Reached for methods the parser skipped or never saw, such as inherited or
                // unannotated ones.
                throw new InternalError(method.getName() + " can not be proxy");
            }

            return doInvoke(methodDefination, proxy, method, args);
        }
    }
}
