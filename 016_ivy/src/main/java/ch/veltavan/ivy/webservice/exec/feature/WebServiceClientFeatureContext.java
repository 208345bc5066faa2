package ch.veltavan.ivy.webservice.exec.feature;

import ch.veltavan.api.PublicAPI;

import java.util.Collections;
import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * This class provides information and context for {@link WebServiceClientFeature}s to initialize
 * the soap client.
 */
@PublicAPI
public class WebServiceClientFeatureContext
{

  private final BindingProvider bindingProvider;
  private final Map<String, Object> properties;

  /**
   * This constructor is the unique constructor for the WebServiceClientFeatureContext.
   * 
   * @param bindingProvider The soap service binding provider
   * @param properties The properties of the web service client.
   *        This property map is wrapped as unmodifiable.
   */
  public WebServiceClientFeatureContext(BindingProvider bindingProvider, Map<String, Object> properties)
  {
    this.bindingProvider = bindingProvider;
    // This is a read-only view, so later changes to the caller's map stay visible. A null map
    // throws a NullPointerException here.
    this.properties = Collections.unmodifiableMap(properties);
  }

  /**
   * 
   * @return the Soap service binding provider
   */
  @PublicAPI
  public BindingProvider getBindingProvider()
  {
    // Returned as is, so features can change the binding's request context directly.
    return bindingProvider;
  }

  /**
   * 
   * @return the properties of the web service client. This property map is unmodifiable.
   */
  @PublicAPI
  public Map<String, Object> getProperties()
  {
    return properties;
  }
}
