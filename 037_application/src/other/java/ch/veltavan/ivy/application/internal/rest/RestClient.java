/*
 * Persistent client-side view of a REST service client record. Scalar fields are read from the
 * cached data, and each setter loads the record, modifies it and writes it back inside one
 * transaction. Properties and features are child records held in two
 * PersistentClientObjectChildren collections keyed by this client's id, and each builds its
 * entries through the matching factory. Password properties are encoded through the database
 * persistency service before they are stored. The ApplicationConfigurationManager supplies the
 * persistency service and resolves the owning application, which is used to look up the
 * environment.
 */
package ch.veltavan.ivy.application.internal.rest;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.internal.Application;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.data.RestServiceClientData;
import ch.veltavan.ivy.application.internal.data.RestServiceClientFeatureData;
import ch.veltavan.ivy.application.internal.data.RestServiceClientPropertyData;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.rest.IRestClient;
import ch.veltavan.ivy.application.restricted.rest.IRestClientFeature;
import ch.veltavan.ivy.application.restricted.rest.IRestClientProperty;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;

import com.axonivy.jmx.MAttribute;

import java.util.List;
import java.util.UUID;

public class RestClient
        extends PersistentClientObjectWithLongKey<RestServiceClientData>
        implements IRestClient
{
  private PersistentClientObjectChildren<RestServiceClientPropertyData, IRestClientProperty, RestClientProperty> properties;
  private PersistentClientObjectChildren<RestServiceClientFeatureData, IRestClientFeature, RestClientFeature> features;
  private ApplicationConfigurationManager manager;

  /**
   * Returns a provider that the persistence layer calls with a data handle; the manager is
   * captured, so every client it creates shares that manager.
   */
  public static IPersistentClientObjectProvider<RestServiceClientData, RestClient> factory(
          ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new RestClient(applicationConfigurationManager, handle);
  }

  private RestClient(ApplicationConfigurationManager manager, IPersistentObjectHandle<RestServiceClientData> dataHandle)
  {
    // The super constructor must run first, because getId is needed to key the child collections
    // below.
    super(manager.getPersistencyService(), RestServiceClientData.class, dataHandle);
    this.manager = manager;
    // Both child collections are scoped to this client's id, boxed as a Long, so find and
    // createChild act only on this client's rows.
    this.features = new PersistentClientObjectChildren<>(
            RestClientFeature.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(RestServiceClientFeatureData.class),
            Long.valueOf(getId()));

    this.properties = new PersistentClientObjectChildren<>(
            RestClientProperty.factory(manager),
            manager.getPersistencyService().getClassPersistencyService(RestServiceClientPropertyData.class),
            Long.valueOf(getId()));
  }

  @Override
  public long getId()
  {
    return super.getId();
  }

  @Override
  public UUID getUniqueId()
  {
    return UUID.fromString(getData().getUUID());
  }

  @Override
  @MAttribute
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public void setName(String newName)
  {
    // The instance returned by setName is the one written back, which is why data is reassigned
    // before writeData.
    executeWithoutResult(transaction -> {
      RestServiceClientData data = getData(transaction);
      data = data.setName(newName);
      writeData(transaction, data);
    });
  }

  @Override
  @MAttribute
  public String getDescription()
  {
    return getData().getDescription();
  }

  @Override
  public void setDescription(String newDescription)
  {
    executeWithoutResult(transaction -> {
      RestServiceClientData data = getData(transaction);
      data = data.setDescription(newDescription);
      writeData(transaction, data);
    });
  }

  @Override
  @MAttribute
  public String getUri()
  {
    return getData().getURI();
  }

  @Override
  public void setUri(String newUri)
  {
    // Only the URI is checked for null; name and description are passed through as given.
    API.checkParameterNotNull(newUri, "newUri");
    executeWithoutResult(transaction -> {
      RestServiceClientData data = getData( transaction);
      data = data.setURI(newUri);
      writeData(transaction, data);
    });
  }
  
  @Override
  public IRestClientProperty addProperty(String name, String value) {
    return addProperty(name, value, false);
  }

  @Override
  public IRestClientProperty addPasswordProperty(String name, String value)
  {
    return addProperty(name, value, true);
  }

  /**
   * Encoding and row creation share one transaction. The new record gets a null id and stores the
   * password flag, which RestClientProperty later reads to decide whether to decode the value.
   */
  private IRestClientProperty addProperty(String name, String value, boolean isPassword)
  {
    return execute(transaction -> {
      String val = value;
      if (isPassword) 
      {
        val = RestClientProperty.encode((DatabasePersistencyService) getClassPersistencyService().getPersistencyService(), transaction, value);
      }
      RestServiceClientPropertyData newProperty = new RestServiceClientPropertyData(null, getId(), name, val, isPassword);
      return properties.createChild(transaction, newProperty);
    });
  }
  
  @Override
  public void removeProperty(IRestClientProperty propertyToRemove)
  {
    // Deletion uses the property's id alone.
    properties.deleteChild(propertyToRemove.getId());
  }
  
  @Override
  public List<IRestClientProperty> getProperties()
  {
    return properties.find().all();
  }

  @Override
  public IRestClientFeature addFeature(String featureClass)
  {
    // Unlike addProperty, this calls createChild without an explicit transaction, and the class
    // name is stored as given.
    RestServiceClientFeatureData newFeature = new RestServiceClientFeatureData(null, getId(), featureClass);
    return features.createChild(newFeature);
  }

  @Override
  public void removeFeature(IRestClientFeature feature)
  {
    features.deleteChild(feature.getId());
  }

  @Override
  public List<IRestClientFeature> getFeatures()
  {
    return features.find().all();
  }

  @Override
  public IEnvironment getEnvironment()
  {
    return getEnvironment(getApplication());
  }

  @Override
  public IApplication getApplication()
  {
    return manager.findApplication(getData().getApplicationId());
  }
  
  @Override
  @MAttribute
  public String getEnvironmentName()
  {
    // A client without an environment id is reported under the name "Default".
    IEnvironment environment = getEnvironment();
    if (environment == null)
    {
      return "Default";
    }
    return environment.getName();
  }

  /**
   * Returns null when the record has no environment id. Otherwise app must be an Application,
   * because the lookup goes through its findEnvironment.
   */
  public IEnvironment getEnvironment(IApplication app)
  {
    Long environmentId = getData().getEnvironmentId();
    if (environmentId == null)
    {
      return null;
    }
    return ((Application)app).findEnvironment(environmentId.longValue());
  }
}
