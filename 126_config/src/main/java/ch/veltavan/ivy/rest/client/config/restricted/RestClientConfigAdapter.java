/*
 * Implements IRestClientConfig with no state. Every getter returns null, false, an empty Optional
 * or an empty list, and every setter and add or remove call does nothing. A subclass can therefore
 * override only the methods it needs and inherit these defaults for the rest.
 */
package ch.veltavan.ivy.rest.client.config.restricted;

import ch.veltavan.ivy.rest.client.config.restricted.openapi.OpenApiConfig;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class RestClientConfigAdapter implements IRestClientConfig
{

  /**
   * The id is null here, as are the name, description, icon, URI, owning collection and OpenAPI
   * config; callers using this class directly must allow for that.
   */
  @Override
  public UUID getId()
  {
    return null;
  }

  @Override
  public IRestClients getRestClients()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return null;
  }

  @Override
  public void setName(String name)
  {
   //nothing to do 
  }

  @Override
  public String getDescription()
  {
    return null;
  }

  @Override
  public void setDescription(String description)
  {
  //nothing to do 
  }

  @Override
  public URI getIcon()
  {
    return null;
  }

  @Override
  public void setIcon(URI icon)
  {
  //nothing to do 
  }

  @Override
  public String getUri()
  {
    return null;
  }

  @Override
  public void setUri(String uri)
  {
  //nothing to do 
  }

  /**
   * Collections.emptyList is immutable, so adding to the returned list throws
   * UnsupportedOperationException.
   */
  @Override
  public List<IRestProperty> getProperties()
  {
    return Collections.emptyList();
  }

  @Override
  public Optional<IRestProperty> getProperty(String name)
  {
    return Optional.empty();
  }

  @Override
  public void addProperty(String name, String value)
  {
  //nothing to do 
  }

  @Override
  public void addPasswordProperty(String name, String value)
  {
  //nothing to do 
  }

  @Override
  public void removeProperty(IRestProperty properyToRemove)
  {
  //nothing to do 
  }

  @Override
  public List<IRestFeature> getFeatures()
  {
    return Collections.emptyList();
  }

  /**
   * Always false, which matches the empty feature list.
   */
  @Override
  public boolean hasFeature(String clazz)
  {
    return false;
  }

  @Override
  public Optional<IRestFeature> getFeature(String name)
  {
    return Optional.empty();
  }

  @Override
  public void addFeature(String clazz)
  {
  //nothing to do 
  }

  @Override
  public void removeFeature(IRestFeature feature)
  {
  //nothing to do
  }

  /**
   * Returns null rather than an empty OpenApiConfig object.
   */
  @Override
  public OpenApiConfig getOpenApi()
  {
    return null;
  }

  @Override
  public void setOpenApi(OpenApiConfig config)
  {
  //nothing to do
  }
  

}
