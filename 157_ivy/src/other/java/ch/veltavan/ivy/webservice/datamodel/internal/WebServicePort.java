/*
 * Wraps one WsPort of a service class, giving access to its default and fallback endpoints and to
 * the operations found on that class. The endpoint setters change the port only when the value
 * differs, and then notify the owning WebServiceConfigs. Operations are collected on first use
 * with the project's class loader and cached in a ClassLoaderLocalVariable bound to the project's
 * class loader holder.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;
import ch.veltavan.ivy.webservice.datamodel.WebServiceOperationsCollector;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsPort;

import java.util.List;
import java.util.Objects;

public class WebServicePort implements IWebServicePort
{
  /**
   * Null until getOperations first runs.
   */
  private ClassLoaderLocalVariable<List<IWebServiceOperation>> operations;
  private final WebServiceConfigs webServiceConfig;
  private final WsPort port;
  private final String serviceClass;

  public WebServicePort(WebServiceConfigs webServiceConfig, WsPort port, String serviceClass)
  {
    this.webServiceConfig = webServiceConfig;
    this.port = port;
    this.serviceClass = serviceClass;
  }
  
  @Override
  public String getServiceClass()
  {
    return serviceClass;
  }
  
  @Override
  public String getName()
  {
    return port.getName();
  }
  
  @Override
  public String getDefaultEndpoint()
  {
    return port.getLocationUri();
  }
  
  @Override
  public void setDefaultEndpoint(String endpoint)
  {
    if (Objects.equals(port.getLocationUri(), endpoint))
    {
      return;
    }
    port.setLocationUri(endpoint);
    setChanged();
  }
  
  @Override
  public List<String> getFallbackEndpoints()
  {
    return port.getFallbackLocationUris();
  }
  
  @Override
  public void setFallbackEndpoints(List<String> fallbackEndpoints)
  {
    // An equal list returns early, which also covers being passed the port's own list, so that
    // list is never cleared into itself.
    if (Objects.equals(fallbackEndpoints, port.getFallbackLocationUris()))
    {
      return;
    }
    
    // Replaces the contents in place instead of assigning a new list.
    port.getFallbackLocationUris().clear();
    port.getFallbackLocationUris().addAll(fallbackEndpoints);
    
    setChanged();
  }
  
  @Override
  public List<IWebServiceOperation> getOperations()
  {
    // Collects again when no cache exists yet or when the cache reads as null.
    if (operations == null || operations.get() == null)
    {
      IJavaConfiguration javaConfig = IJavaConfiguration.of(webServiceConfig.project());
      IClassLoaderHolder classLoaderHolder = javaConfig.getClassLoaderHolder();
      // A fresh cache variable is bound to the current holder each time a collection runs.
      operations = new ClassLoaderLocalVariable<List<IWebServiceOperation>>().forClassLoaderHolder(classLoaderHolder);
      
      ClassLoader classLoader = javaConfig.getClassLoader();
      
      // Asks the collector for the operations of this port's name on the service class.
      List<IWebServiceOperation> wsOperations = new WebServiceOperationsCollector(classLoader, serviceClass).getOperations(getName());
      operations.set(wsOperations);
    }
    return operations.get();
  }
  
  @Override
  public IWebServiceOperation findOperation(String name)
  {
    // Triggers collection if needed and returns the first operation whose name matches exactly, or
    // null if none does.
    return getOperations().stream().filter(op -> op.getName().equals(name)).findAny().orElse(null);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    if (obj.getClass() != getClass())
    {
      return false;
    }
    WebServicePort other = (WebServicePort) obj;
    
    // Equality and hash code use the service class and the wrapped WsPort, not the config or the
    // cached operations.
    if (!Objects.equals(this.serviceClass, other.serviceClass))
    {
      return false;
    }
    
    return Objects.equals(this.port, other.port);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(serviceClass, port);
  }

  @Override
  public String toString()
  {
    return port.getName();
  }

  private void setChanged()
  {
    webServiceConfig.setChanged(this);
  }

}
