/*
 * Manages the settings of one external web service as seen from a single environment
 * configuration. Each instance wraps one WebServiceEnvironmentData row, which holds the
 * environment id and the authentication fields. The shared WebServiceData row, with name, WSDL URL
 * and session settings, is reached through that row's web service id. Port types hang off the web
 * service id, so every environment configuration of the service sees the same set. Endpoints hang
 * off the environment row's key, so each configuration has its own. Reads and writes run inside
 * `execute` or `executeDataManipulator`, which supply the transaction.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.internal.data.WebServiceData;
import ch.veltavan.ivy.application.internal.data.WebServiceEndpointData;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.data.WebServicePortTypeData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEndpointData;
import ch.veltavan.ivy.application.internal.db.DbWebServiceEnvironmentData;
import ch.veltavan.ivy.application.internal.db.DbWebServicePortTypeData;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.restricted.IWebServicePortType;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.util.Pair;

import com.axonivy.jmx.MAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class stores the settings (endpoints, port types etc.) of a specific web
 * service generated. These settings are required e.g. for the runtime.
 */
@SuppressWarnings("restriction")
public class WebService extends PersistentClientObject<WebServiceEnvironmentData> implements IWebService, IDefaultWebService, IAuthorisable
{
  /**
   * Used to build child collections, look up the owning application and reach the persistency
   * service.
   */
  private ApplicationConfigurationManager applicationConfigurationManager;
  /**
   * Created lazily by getInternalPortTypes, because building it needs the web service id, which
   * takes a read of the environment row.
   */
  private PersistentClientObjectChildren<WebServicePortTypeData, IWebServicePortType, WebServicePortType> portTypes;
  /**
   * Built eagerly in the constructor from the handle's key alone, so no read is needed to set it
   * up.
   */
  private PersistentClientObjectChildren<WebServiceEndpointData, IWebServiceEndpoint, WebServiceEndpoint> endpoints;
  /**
   * Created lazily by getInternalEnvironmentConfigurations; it lists sibling configurations under
   * the same application parent key.
   */
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> environmentConfigurations;
  /**
   * Handle to the shared WebServiceData row, resolved on first use and then reused for the life of
   * this instance.
   */
  private IPersistentObjectHandle<WebServiceData> webServiceObjectHandler;
  
  /**
   * Provider used by PersistentClientObjectChildren to wrap each environment row handle into a
   * WebService; environment configurations are themselves WebService instances.
   */
  public static IPersistentClientObjectProvider<WebServiceEnvironmentData, WebService> factory(ApplicationConfigurationManager manager)
  {
    return (handle) -> new WebService(manager, handle);
  }
  
  private WebService(ApplicationConfigurationManager manager, IPersistentObjectHandle<WebServiceEnvironmentData> objectHandle)
  {
    super(manager.getPersistencyService(), WebServiceEnvironmentData.class, objectHandle);
    this.applicationConfigurationManager = manager;
    // The parent key is this environment row's key, the same value createEndpoint stores as each
    // endpoint's owner.
    this.endpoints = new PersistentClientObjectChildren<WebServiceEndpointData, IWebServiceEndpoint, WebServiceEndpoint>(
            WebServiceEndpoint.factory(this.applicationConfigurationManager), 
            this.applicationConfigurationManager.getPersistencyService().getClassPersistencyService(WebServiceEndpointData.class), 
            objectHandle.getKey());
  }
  
  @Override
  public IWebServicePortType createPortType(final String portType) throws PersistencyException
  {
    assert portType != null : "Parameter portType must not be null";
    
    return (IWebServicePortType) execute(new ExecutableWithResult() 
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public Object execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // The port type is tied to the web service id, not to this environment row, so every
        // environment configuration of the service shares it.
        WebServicePortTypeData data = new WebServicePortTypeData(null, getWebServiceIdentifier(), portType);
        IWebServicePortType webServicePortType = getInternalPortTypes().createChild(data);
        return webServicePortType;
      }
    });
  }

  @Override
  public IWebServicePortType findPortType(String portType) throws PersistencyException
  {
    // Filters the port types of this web service by name and returns one match; findEndpoint
    // treats a null result as not found.
    return getInternalPortTypes().find().withFilter(DbWebServicePortTypeData.COLUMN_PORT_TYPE, portType).any();
  }

  @Override
  public IApplication getApplication() throws PersistencyException
  {
    // The environment row's parent key is the application id, as createEnvironmentConfiguration
    // stores it.
    return applicationConfigurationManager.getApplication(getData().getParentKey());
  }

  @Override
  @MAttribute
  public String getDescription() throws PersistencyException
  {
    return getWebServiceData().getDescription();
  }
  
  /**
   * Wraps the transactional overload so the many plain getters below can read the shared row
   * without handling a transaction.
   */
  private WebServiceData getWebServiceData() throws PersistencyException
  {
    return (WebServiceData) execute(new ExecutableWithResult()
    {
      @Override
      public Object execute(IPersistentTransaction transaction) throws PersistencyException
      {
        return getWebServiceData(transaction);
      }
    });
  }
  
  private void writeWebServiceData(IPersistentTransaction transaction, WebServiceData data) throws PersistencyException
  {
    // Writes through the WebServiceData class service, reached from this class's own persistency
    // service, inside the caller's transaction.
    getClassPersistencyService().getPersistencyService().getClassPersistencyService(WebServiceData.class).write(transaction, data);
  }
  
  private WebServiceData getWebServiceData(IPersistentTransaction transaction) throws PersistencyException
  {
    // The first call reads the environment row to get the web service id and opens a handle on
    // that row. Later calls skip this and only ask the cached handle for its object in the given
    // transaction.
    if (webServiceObjectHandler == null)
    {
      webServiceObjectHandler = 
              this.getClassPersistencyService()
              .getPersistencyService()
              .getClassPersistencyService(WebServiceData.class)
              .read(transaction, this.getData(transaction).getWebServiceId());
    }
    return webServiceObjectHandler.getObject(transaction);
  }

  @Override
  public String getGenerationIdentifier() throws PersistencyException
  {
    return getWebServiceData().getGenerationIdentifier();
  }

  @Override
  @MAttribute
  public String getName() throws PersistencyException
  {
    return getWebServiceData().getName();
  }

  @Override
  public List<IWebServicePortType> getPortTypes() throws PersistencyException
  {
    // Returns every port type under this web service id, whatever environment this instance stands
    // for.
    return (List<IWebServicePortType>) getInternalPortTypes().find().all();
  }

  @Override
  @MAttribute(description = "Session handling mode. 0=No Sessions, 1=Session per Web Service Call Element, 2=Session per Application.")
  public int getSessionHandlingMode() throws PersistencyException
  {
    return getWebServiceData().getSessionHandlingMode();
  }

  @Override
  public String getTag() throws PersistencyException
  {
    return getWebServiceData().getTag();
  }

  @Override
  @MAttribute(description = "The web service framework used to call the external web service.")
  public String getWebServiceFramework() throws PersistencyException
  {
    return getWebServiceData().getWebServiceFramework();
  }

  @Override
  @MAttribute(description = "The url of the web service definition language (*.wsdl) that specifies the external web service.")
  public String getWsdlUrl() throws PersistencyException
  {
    return getWebServiceData().getWsdlUrl();
  }
  
  @Override
  public boolean isTransportSession() throws PersistencyException
  {
    // Like the other plain getters, this reads the shared WebServiceData row, so the value is the
    // same for every environment configuration.
    return getWebServiceData().getTransportSession();
  }

  @Override
  @Deprecated
  public IWebService createEnvironmentConfiguration(final String environment,
      final String authenticationType, final String username, final String password)
      throws PersistencyException, NoSuchElementException
  {
    // Packs the three legacy values into a WebServiceAuthentication; host and domain are left to
    // that constructor.
    return createEnvironmentConfiguration(environment,
            new WebServiceAuthentication(authenticationType, username, password));
  }

  @Override
  public IWebService createEnvironmentConfiguration(final String environment, final WebServiceAuthentication authentication) 
          throws PersistencyException, NoSuchElementException
  {
    return (IWebService) execute(new ExecutableWithResult()
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public Object execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // Null or an empty name both leave environmentId null, which marks the default
        // configuration.
        Long environmentId = null;
        if(environment != null && !environment.equals(""))
        {
          IEnvironment env = getApplication().findEnvironment(environment);
          if(env == null)
          {
            // An unknown environment name aborts the transaction before any row is created.
            throw new NoSuchElementException("Environment " + environment + " not found");
          }
          environmentId = env.getId();
        }
        // The new row gets the application id as parent, the shared web service id, the
        // environment id (null for default) and all five authentication fields.
        WebServiceEnvironmentData data = 
            new WebServiceEnvironmentData(null, getApplication().getId(), getWebServiceIdentifier(), environmentId,
                authentication.getType(), authentication.getUserName(),
                authentication.getPassword(), authentication.getHost(), authentication.getDomain());
        IWebService webServiceEnvironment = getInternalEnvironmentConfigurations().createChild(data);
        return webServiceEnvironment;
      }
    });
  }



  @Override
  public void deleteEnvirommentConfiguration(String environment) throws PersistencyException
  {
    // When no configuration exists for the name, nothing is deleted and no error is raised.
    IWebService webService = findEnvironmentConfiguration(environment);
    if(webService != null)
    {     
      getInternalEnvironmentConfigurations().deleteChild(webService.getWebServiceEnvironmentIdentifier());
    }
  }

  /**
   * Find WebServiceEnvironmentConfiguration data.
   *
   * @param environment environment may be null
   */
  @Override
  public IWebService findEnvironmentConfiguration(String environment)
      throws PersistencyException, NoSuchElementException
  {
    Long envIdentifier = null;
    // Only null selects the default configuration; unlike createEnvironmentConfiguration, an empty
    // string is looked up as an environment name and throws if none exists.
    if(environment != null)
    {
      IEnvironment env = getApplication().findEnvironment(environment);
      if(env == null)
      {
        throw new NoSuchElementException("Environment " + environment + " does not exist");
      }
      envIdentifier = env.getId();
    }
    // Matches on both web service id and environment id. For example, name "test" resolving to id
    // 7 finds the row with this service's id and environment 7, and null finds the row whose
    // environment id is null.
    IWebService webService = 
            getInternalEnvironmentConfigurations().find() 
                    .withFilter(DbWebServiceEnvironmentData.COLUMN_WEB_SERVICE_ID, getWebServiceIdentifier())
                    .withFilter(DbWebServiceEnvironmentData.COLUMN_ENVIRONMENT_ID, envIdentifier).any();
    return webService;
  }

  /**
   * Get all environment configurations related to this Webservice.
   */
  @Override
  public List<IWebService> getEnvironmentConfigurations() throws PersistencyException
  {
    // Lists every environment configuration, default included, that shares this service's web
    // service id.
    return getInternalEnvironmentConfigurations().find().withFilter(DbWebServiceData.COLUMN_WEB_SERVICE_ID, getWebServiceIdentifier()).all();
  }
  
  private PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService> getInternalEnvironmentConfigurations() throws PersistencyException
  {
    if (environmentConfigurations == null)
    {
      // Rooted at this configuration's parent key, the application id, because environment rows
      // are children of the application.
      environmentConfigurations = new PersistentClientObjectChildren<WebServiceEnvironmentData, IWebService, WebService>(
            WebService.factory(applicationConfigurationManager), 
            applicationConfigurationManager.getPersistencyService().getClassPersistencyService(WebServiceEnvironmentData.class), 
            getParentKey());      
    }
    return environmentConfigurations;
  }
  
  private PersistentClientObjectChildren<WebServicePortTypeData, IWebServicePortType, WebServicePortType> getInternalPortTypes() throws PersistencyException
  {
    if (portTypes == null)
    {
      // Rooted at the web service id, which is why createPortType and findPortType act on the
      // service as a whole.
      portTypes = new PersistentClientObjectChildren<WebServicePortTypeData, IWebServicePortType, WebServicePortType>(
              WebServicePortType.factory(applicationConfigurationManager), 
              applicationConfigurationManager.getPersistencyService().getClassPersistencyService(WebServicePortTypeData.class), 
              getWebServiceIdentifier());
    }
    return portTypes;
  }

  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // Security comes from the owning application, read in the caller's transaction; the cast needs
    // the concrete Application class for getSecurityContextAndDescriptor.
    Application application = (Application) applicationConfigurationManager.getApplication(transaction, this.getParentKey(transaction));
    return application.getSecurityContextAndDescriptor(transaction);
  }

  @Override
  public void setSessionHandlingMode(final int mode) throws PersistencyException
  {
    execute(new ExecutableWithoutResult()
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // Read, change and write happen in one transaction. The setter's return value is what gets
        // written, so the reassignment must stay.
        WebServiceData data = getWebServiceData(transaction);
        data = data.setSessionHandlingMode(mode);
        writeWebServiceData(transaction, data);
      }
    });
  }
  
  @Override
  public void setTransportSession(final boolean transportSession) throws PersistencyException
  {
    execute(new ExecutableWithoutResult()
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public void execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // Same read-change-write sequence as setSessionHandlingMode, on the shared row, so the
        // change applies to every environment configuration.
        WebServiceData data = getWebServiceData(transaction);
        data = data.setTransportSession(transportSession);
        writeWebServiceData(transaction, data);
      }
    });
  }

  @Override
  public IWebServiceEndpoint createEndpoint(final IWebServicePortType portType,
      final int position, final String endpointAddress) throws PersistencyException
  {
    assert portType != null : "Parameter portType must not be null";
    assert endpointAddress != null : "Parameter endpoint Address must not be null";
    
    return (IWebServiceEndpoint) execute(new ExecutableWithResult()
    {
      @SuppressWarnings("synthetic-access")
      @Override
      public Object execute(IPersistentTransaction transaction) throws PersistencyException
      {
        // The endpoint's owner is this environment row's key and it points at the given port
        // type's id; position is its call order, used by getFallbackWebServiceEndpoints.
        WebServiceEndpointData data = new WebServiceEndpointData(null, (Long)getKey(), portType.getId(), position, endpointAddress);
        IWebServiceEndpoint webServiceEndpoint = endpoints.createChild(data);
        webServiceEndpoint.setPortType(portType);
        return webServiceEndpoint;
      }
    });
  }

  @Override
  public IWebServiceEndpoint findEndpoint(String portType) throws PersistencyException
  {
    // Returns null both when the port type name is unknown and when the port type has no endpoint
    // in this configuration.
    IWebServicePortType wsPortType = findPortType(portType);
    if(wsPortType != null)
    {
      return endpoints.find().withFilter(DbWebServiceEndpointData.COLUMN_WEB_SERVICE_PORT_TYPE_ID, wsPortType.getId())
              .any();
    }
    return null;
  }

  @Override
  @Deprecated
  @MAttribute (description="Type of authentication to use when calling the external web service.")
  public String getAuthenticationType() throws PersistencyException
  {
    // The deprecated credential getters read this environment row, not the shared web service row.
    return getData().getAuthenticationType();
  }

  @Override
  public List<IWebServiceEndpoint> getFallbackWebServiceEndpoints(String portType) throws PersistencyException
  {
    // Keeps only endpoints with a call order position above 0. For example, endpoints at positions
    // 0, 1 and 2 give back those at 1 and 2.
    List<IWebServiceEndpoint> fallbackEndpoints = new ArrayList<IWebServiceEndpoint>();
    for(IWebServiceEndpoint endpoint : getWebServiceEndpoints(portType))
    {
      if(endpoint.getCallOrderPosition() > 0)
      {
        fallbackEndpoints.add(endpoint);
      }
    }
    return fallbackEndpoints;
  }

  @Override
  @Deprecated
  public String getPassword() throws PersistencyException
  {
    return getData().getPassword();
  }

  @Override
  @Deprecated
  public String getUsername() throws PersistencyException
  {
    return getData().getUserName();
  }

  @Override
  public WebServiceAuthentication getAuthentication() throws PersistencyException
  {
    // Builds a new value from the five authentication columns of this environment row on each
    // call.
    WebServiceEnvironmentData data = getData();
    return new WebServiceAuthentication(data.getAuthenticationType(), data.getUserName(), data.getPassword(),
        data.getAuthenticationHost(), data.getAuthenticationDomain());
  }

  @Override
  public List<IWebServiceEndpoint> getWebServiceEndpoints(String portType)
          throws PersistencyException
  {
    // A null port type returns all endpoints of this configuration. A name with no matching port
    // type returns an empty list, never null.
    if(portType != null)
    {
      IWebServicePortType wsPortType = findPortType(portType);
      if(wsPortType != null)
      {
        return endpoints.find().withFilter(DbWebServiceEndpointData.COLUMN_WEB_SERVICE_PORT_TYPE_ID, wsPortType.getId())
                .all();
      }
      return Collections.emptyList();
    }
    return (List<IWebServiceEndpoint>) endpoints.find().all();
  }

  @Override
  public long getWebServiceEnvironmentIdentifier() throws PersistencyException
  {
    // The key of this environment row, which deleteEnvirommentConfiguration passes to deleteChild.
    return this.getData().getKey();
  }

  @Override
  @MAttribute(description = "Name of the environment in which this external web service configuration is used.")
  public String getEnvironmentName()
  {
    WebServiceEnvironmentData data = getData();
    // A null environment id marks the default configuration, which is reported under the name
    // "Default".
    if(data.getEnvironmentId() == null)
    {
      return "Default";
    }
    // Looks the environment up by id on the concrete Application, which offers the lookup by long
    // id.
    return ((Application)getApplication()).findEnvironment(data.getEnvironmentId().longValue()).getName();
  }
  
  @Override
  public long getWebServiceIdentifier() throws PersistencyException
  {
    // The id of the shared row, read through the cached handle; several methods above use it as a
    // filter or as a child parent key.
    return this.getWebServiceData().getWebServiceId();
  }

  @Override
  @Deprecated
  public void setAuthenticationType(final String authenticationType) throws PersistencyException
  {
    // Changes only the type column of this environment row; executeDataManipulator handles the
    // transaction and takes the returned data.
    executeDataManipulator(new DataManipulator<WebServiceEnvironmentData>() {

      @SuppressWarnings("synthetic-access")
      @Override
      public WebServiceEnvironmentData manipulate(IPersistentTransaction transaction, WebServiceEnvironmentData data)
          throws PersistencyException
      {
        return data.setAuthenticationType(authenticationType);
      }
    });
  }

  @Override
  @Deprecated
  public void setPassword(final String password) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServiceEnvironmentData>() {

      @SuppressWarnings("synthetic-access")
      @Override
      public WebServiceEnvironmentData manipulate(IPersistentTransaction transaction, WebServiceEnvironmentData data)
          throws PersistencyException
      {
        return data.setPassword(password);
      }
    });
  }

  @Override
  @Deprecated
  public void setUsername(final String username) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServiceEnvironmentData>() {

      @SuppressWarnings("synthetic-access")
      @Override
      public WebServiceEnvironmentData manipulate(IPersistentTransaction transaction, WebServiceEnvironmentData data)
          throws PersistencyException
      {
        return data.setUserName(username);
      }
    });
  }

  @Override
  public void setAuthentication(final WebServiceAuthentication authentication) throws PersistencyException
  {
    executeDataManipulator(new DataManipulator<WebServiceEnvironmentData>() {

      @SuppressWarnings("synthetic-access")
      @Override
      public WebServiceEnvironmentData manipulate(IPersistentTransaction transaction, WebServiceEnvironmentData data)
          throws PersistencyException
      {
        // Each setter's result feeds the next, so all five field changes reach the returned value
        // that the base class stores.
        data = data.setAuthenticationType(authentication.getType());
        data = data.setUserName(authentication.getUserName());
        data = data.setPassword(authentication.getPassword());
        data = data.setAuthenticationHost(authentication.getHost());
        data = data.setAuthenticationDomain(authentication.getDomain());
        return data;
      }
    });
  }

  @Override
  public IDefaultWebService getDefaultWebService() throws PersistencyException
  {
    // Only a non-default configuration looks up its default sibling, the row with the same web
    // service id and a null environment id; the default configuration itself gets null.
    if (this.getData().getEnvironmentId() != null)
    {
      return getInternalEnvironmentConfigurations().find()
              .withFilter(DbWebServiceEnvironmentData.COLUMN_WEB_SERVICE_ID, getWebServiceIdentifier())
              .withFilter(DbWebServiceEnvironmentData.COLUMN_ENVIRONMENT_ID, null)
              .any();
    }
    else
    {
      return null;
    }
  }

  @Override
  public void deleteEndpoint(IWebServiceEndpoint endpoint) throws PersistencyException
  {
    assert endpoint != null : "Parameter endpoint must not be null";
    // Deletes by the endpoint's id from this configuration's endpoint children.
    this.endpoints.deleteChild(endpoint.getId());
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    try
    {
      // getName reads the shared row and may throw; in that case the base text alone is returned,
      // so toString never fails on a persistence error.
      return super.toString() + " - " + getName() ;
    }
    catch (PersistencyException e)
    {
      return super.toString();
    }
  }

}
