/*
 * Holds one JAX-WS Service per client config and creates calls against it. The constructor loads
 * the service class through the project class loader and instantiates it while the shared CXF
 * client bus is the thread default. createClient turns a list of feature class names into JAX-WS
 * features and client features, each list starting with built-in defaults. It then hands both
 * lists, the config id, the service and the operation's port to CxfClientBuilder.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;
import ch.veltavan.ivy.webservice.exec.WebServiceClientCall;
import ch.veltavan.ivy.webservice.exec.WebServiceClientCallConfig;
import ch.veltavan.ivy.webservice.exec.WebServiceClientConfig;
import ch.veltavan.ivy.webservice.exec.cxf.internal.ReflectionUtil;
import ch.veltavan.ivy.webservice.exec.cxf.internal.client.CxfClientBuilder;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.FaultStringRecorderFeature;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.LoggingFeature;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.SSLClientFeature;
import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.ws.Service;
import javax.xml.ws.WebServiceFeature;

/**
 * Client for web service call implementation.
 */
public class WebServiceClientCXF implements WebServiceClient
{

  private final WebServiceClientConfig config;
  public final Service service;

  @SuppressWarnings("unchecked")
  public WebServiceClientCXF(WebServiceClientConfig config) throws Exception {
    this.config = config;
    // The service class belongs to the project, so its name is resolved with the project class
    // loader. A missing class throws here, and createWebServiceClient wraps that exception.
    Class<Service> serviceClass= (Class<Service>) config.getIvyProjectClassLoader().loadClass(config.webServiceClientConfig.serviceClass());
    // Creating the service inside runWithClientBus binds it to the shared bus with the async
    // conduit. The previous thread default bus is restored afterwards, even on failure.
    this.service = CxfClientBus.runWithClientBus(
        () -> ReflectionUtil.createWithCXFContextClassloader(serviceClass));
  }

  @Override
  public WebServiceClientConfig getWebServiceClientConfig() {
    return config;
  }

  @Override
  public WebServiceClientCall createCall(WebServiceClientCallConfig callConfig) {
    // Each call gets this client plus the endpoint, feature names and properties of its own call
    // config.
    return new WebServiceClientCallCXF(this, callConfig.endPoint, callConfig.features, callConfig.properties);
  }

  CxfClientBuilder createClient(List<String> features) {
	// The same name list feeds both loaders, so each name is tried as a JAX-WS feature and as a
	// client feature.
	List<WebServiceFeature> jaxWsFeatures = createJaxWsFeatures(features);
    List<WebServiceClientFeature> clientFeatures = createWsClientFeatures(features);
    String port = this.config.getWebServiceCallConfig().getOperation().getPort();
    return new CxfClientBuilder(config.webServiceClientConfig.id(), service, port, jaxWsFeatures)
        .clientFeatures(clientFeatures);
  }

  private static List<WebServiceFeature> createJaxWsFeatures(List<String> features) {
    List<WebServiceFeature> wsFeatures = new ArrayList<WebServiceFeature>();
    // Defaults go in first, so FaultStringRecorderFeature always precedes the configured features.
    addDefaultJaxWSFeatures(wsFeatures);
    addConfiguredJaxWSFeatures(features, wsFeatures);
    return wsFeatures;
  }

  private static void addDefaultJaxWSFeatures(List<WebServiceFeature> wsFeatures) {
    wsFeatures.add(new FaultStringRecorderFeature());
  }

  private static void addConfiguredJaxWSFeatures(List<String> features, List<WebServiceFeature> wsFeatures) {
    // Names whose creation threw map to null and are filtered out, so one bad name drops only that
    // feature.
    features.stream()
      .map(WebServiceClientCXF::loadWebServiceFeature)
      .filter(Objects::nonNull)
      .forEach(wsFeatures::add);
  }

  private static WebServiceFeature loadWebServiceFeature(String featureClass) {
    try {
      return ReflectionUtil.create(WebServiceFeature.class, featureClass);
    } catch (Exception ex) {
      // The failure is logged as an error in the web service runtime log of the current process
      // model version, and the call proceeds without the feature.
      IProcessModelVersion.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE)
        .error("Could not load feature "+featureClass+".", ex);
      return null;
    }
  }

  private static List<WebServiceClientFeature> createWsClientFeatures(List<String> features) {
    List<WebServiceClientFeature> clientFeatures = new ArrayList<>();
    addDefaultWsClientFeatures(clientFeatures);
    addConfiguredWsClientFeatures(features, clientFeatures);
    return clientFeatures;
  }

  private static void addDefaultWsClientFeatures(List<WebServiceClientFeature> clientFeatures) {
    // LoggingFeature writes to this same web service runtime log. It and SSLClientFeature come
    // before any configured client features.
    Logger log = IProcessModelVersion.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE);
    clientFeatures.add(new LoggingFeature(log));
    clientFeatures.add(new SSLClientFeature());
  }

  private static void addConfiguredWsClientFeatures(List<String> features, List<WebServiceClientFeature> clientFeatures) {
    features.stream()
      .map(WebServiceClientCXF::loadWebServiceClientFeature)
      .filter(Objects::nonNull)
      .forEach(clientFeatures::add);
  }

  private static WebServiceClientFeature loadWebServiceClientFeature(String featureClass) {
    try {
      return ReflectionUtil.create(WebServiceClientFeature.class, featureClass);
    } catch (Exception ex) {
      IProcessModelVersion.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE)
        .error("Could not load feature "+featureClass+".", ex);
      return null;
    }
  }
}
