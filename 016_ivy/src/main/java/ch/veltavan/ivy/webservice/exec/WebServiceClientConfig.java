/*
 * Bundles what a web service call library needs to build a client: the application, the client
 * definition and its properties, the operation, the call configuration and the class loader
 * holder. Every field is set once in the constructor. The call configuration and the class loader
 * holder are reached only through getters.
 */
package ch.veltavan.ivy.webservice.exec;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall.WebServiceCallConfig;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.webservice.client.WebServiceClientProperty;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;

import java.util.List;

public class WebServiceClientConfig
{
  /**
   * Typed as the client definition from the webservice.client package, whose simple name clashes
   * with this package's WebServiceClient interface, hence the fully qualified name.
   */
  public final ch.veltavan.ivy.webservice.client.WebServiceClient webServiceClientConfig;
  private final WebServiceCallConfig webServiceCallConfig;
  private final IClassLoaderHolder classLoaderHolder;
  public final IApplication app;
  public final List<WebServiceClientProperty> properties;
  public final IWebServiceOperation operation;

  public WebServiceClientConfig(IApplication app,
          ch.veltavan.ivy.webservice.client.WebServiceClient webServiceClientConfig,
          List<WebServiceClientProperty> properties,
          IWebServiceOperation operation,
          WebServiceCallConfig webServiceCallConfig,
          IClassLoaderHolder classLoaderHolder)
  {

    this.app = app;
    this.operation = operation;
    this.properties = properties;
    this.webServiceClientConfig = webServiceClientConfig;
    this.webServiceCallConfig = webServiceCallConfig;
    this.classLoaderHolder = classLoaderHolder;
  }

  public IClassLoaderHolder getClassLoaderHolder()
  {
    return this.classLoaderHolder;
  }

  public ClassLoader getIvyProjectClassLoader()
  {
    // Asks the holder on every call instead of storing the loader, so the holder determines which
    // loader is returned at that moment.
    return classLoaderHolder.getClassLoader();
  }

  public WebServiceCallConfig getWebServiceCallConfig()
  {
    return webServiceCallConfig;
  }

}
