/*
 * Persistent client object for one feature row of a REST client, holding a feature class name.
 * Instances are created only through factory, which the owning RestClient's child collection uses
 * to wrap data handles.
 */
package ch.veltavan.ivy.application.internal.rest;

import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.data.RestServiceClientFeatureData;
import ch.veltavan.ivy.application.restricted.rest.IRestClientFeature;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;

public class RestClientFeature
        extends PersistentClientObjectWithLongKey<RestServiceClientFeatureData>
        implements IRestClientFeature
{
  public static IPersistentClientObjectProvider<RestServiceClientFeatureData, RestClientFeature> factory(
          ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new RestClientFeature(applicationConfigurationManager, handle);
  }

  private RestClientFeature(ApplicationConfigurationManager manager, IPersistentObjectHandle<RestServiceClientFeatureData> handle)
  {
    super(manager.getPersistencyService(), RestServiceClientFeatureData.class, handle);
  }

  /**
   * The id is the record's long key, which RestClient passes to deleteChild when removing the
   * feature.
   */
  @Override
  public long getId()
  {
    return getKey();
  }

  /**
   * Returns the stored class name exactly as it was given to RestClient.addFeature.
   */
  @Override
  public String getClazz()
  {
    return getData().getClazz();
  }
}
