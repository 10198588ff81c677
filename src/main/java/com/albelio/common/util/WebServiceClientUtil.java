/*
 * Calls SOAP operations by name through Apache CXF dynamic clients built from a WSDL address,
 * caching one client per address in a shared concurrent map. callService reuses or creates the
 * cached client, stamps its last-use time, applies an HTTP client policy, resolves the operation
 * name against the endpoint's binding and returns the first result value. A daemon thread started
 * in the static block removes entries idle for over an hour, so the next call for that address
 * builds a new client.
 */
package com.albelio.common.util;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.apache.cxf.service.model.BindingInfo;
import org.apache.cxf.service.model.BindingOperationInfo;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.log4j.Logger;

/**
 * webservice客户端工具类<br>
 * 可连接任何webservice对外提供的服务接口。
 */
public class WebServiceClientUtil {

    protected static Logger logger = Logger.getLogger(WebServiceClientUtil.class);

    /**
     * Cache entry pairing a CXF client with its address and its last-use time in epoch
     * milliseconds, which the sweeper checks.
     */
    static class WebServiceClientWapper {
        private String url;
        private Client client;
        private Long lastActionTime;

        public Long getLastActionTime() {
            return lastActionTime;
        }

        public void setLastActionTime(Long lastActionTime) {
            this.lastActionTime = lastActionTime;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Client getClient() {
            return client;
        }

        public void setClient(Client client) {
            this.client = client;
        }
    }

    /**
     * Keyed by the exact WSDL address string, so differently spelled addresses get separate
     * clients.
     */
    private static ConcurrentMap<String, WebServiceClientWapper> map = new ConcurrentHashMap<String, WebServiceClientWapper>();

    /**
     * 定时器，10分钟检查一次最大超过1小时没有访问的webservice连接，收回
     */
    static {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        // An interrupted sleep is printed and that sweep just runs early; the loop
                        // then sleeps again.
                        Thread.sleep(10 * 60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The ConcurrentHashMap key iterator tolerates removals during iteration,
                        // and an exception in a sweep is printed without ending the thread.
                        for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
                            String key = it.next();
                            WebServiceClientWapper wscw = map.get(key);
                            // Example: an entry last used at time T survives until a sweep runs
                            // after T plus 3,600,000 ms, so an idle client lives between one hour
                            // and about one hour ten minutes.
                            if (System.currentTimeMillis() - wscw.getLastActionTime() > 60 * 60 * 1000) {
                                map.remove(key);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Daemon status keeps this endless loop from holding the JVM open at exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * @param wsdlAddress wsdl地址
     * @param method 方法名
     * @param args 参数列表
     * @return
     */
    public static Object callService(String wsdlAddress, String method, Object... args) {
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        // The default overload only turns off chunked request bodies; every other policy setting
        // keeps its default.
        httpClientPolicy.setAllowChunking(false);
        return callService(httpClientPolicy, wsdlAddress, method, args);
    }

    /**
     * @param httpClientPolicy http客户端配置
     * @param wsdlAddress wsdl地址
     * @param method 方法名
     * @param args 参数列表
     * @return
     */
    public static Object callService(HTTPClientPolicy httpClientPolicy, String wsdlAddress, String method, Object... args) {
        Client client = null;
        WebServiceClientWapper wscw = map.get(wsdlAddress);
        if (wscw != null) {
            client = wscw.getClient();
        }
        if (client == null) {
            // 创建动态客户端
            JaxWsDynamicClientFactory jcf = JaxWsDynamicClientFactory.newInstance();
            client = jcf.createClient(wsdlAddress);
            WebServiceClientWapper wscwTmp = new WebServiceClientWapper();
            wscwTmp.setClient(client);
            wscwTmp.setLastActionTime(System.currentTimeMillis());
            wscwTmp.setUrl(wsdlAddress);
            map.put(wsdlAddress, wscwTmp);
        } else {
            // Refreshing the timestamp on each hit keeps a busy client out of eviction.
            wscw.setLastActionTime(System.currentTimeMillis());
        }
        // The policy is applied on every call, so a cached client takes the policy passed in now.
        if (httpClientPolicy != null) {
            HTTPConduit http = (HTTPConduit) client.getConduit();
            http.setClient(httpClientPolicy);
        }
        Endpoint endpoint = client.getEndpoint();
        // First guess: the method name in the service's own namespace.
        QName opName = new QName(endpoint.getService().getName().getNamespaceURI(), method);
        // 命名空间下找不到时，按方法名在绑定的操作中查找
        BindingInfo bindingInfo = endpoint.getEndpointInfo().getBinding();
        if (bindingInfo.getOperation(opName) == null) {
            for (BindingOperationInfo operationInfo : bindingInfo.getOperations()) {
                // The fallback matches the local part only and takes the first binding operation
                // with that name.
                if (method.equals(operationInfo.getName().getLocalPart())) {
                    opName = operationInfo.getName();
                    break;
                }
            }
        }
        Object[] objects = null;
        try {
            // Only the first element of the returned array is passed back; an empty result and a
            // logged exception both yield null, so the caller cannot tell them apart.
            objects = client.invoke(opName, args);
            if (objects != null && objects.length > 0) {
                return objects[0];
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            e.printStackTrace();
        }
        return null;
    }

}
