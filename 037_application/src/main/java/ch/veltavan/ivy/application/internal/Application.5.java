package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.application.internal.data.WebServiceData;
import ch.veltavan.ivy.application.internal.db.DbGlobalVariableData;
import ch.veltavan.ivy.application.restricted.IDefaultGlobalVariable;
import ch.veltavan.ivy.application.restricted.IDefaultWebService;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.event.ISystemEventDispatcher;
import ch.veltavan.ivy.event.ISystemEventListener;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.event.SystemEventDispatcher;
import ch.veltavan.ivy.persistence.ClassPersistencyTransientID;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.util.Pair;
import com.axonivy.jmx.MBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("nls")
@MBean(value = "ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{

  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;

  private PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> globalVariables;

  private ApplicationConfigurationManager applicationConfigurationManager;

  private SystemEventDispatcher fSystemEventDispatcher = new SystemEventDispatcher();


  /**
   * Application listeners run only after the dispatcher has handled the event, so the returned
   * status covers the dispatcher alone. A listener that throws stops the remaining listeners, but
   * the dispatch has already happened.
   */
  @PermissionCheck("NOTHING")
  public ISystemEventDispatcher.DispatchStatus sendSystemEvent(SystemEvent<?> event)
  {
    // dispatch to the event manager
    ISystemEventDispatcher.DispatchStatus dispatchStatus = fSystemEventDispatcher.dispatchEvent(event);
    
    // send to all listeners within the Ivy application
    this.sendSystemEventInternal(event);
    
    return dispatchStatus;
  }

  void sendSystemEventInternal(SystemEvent<?> event)
  {
    // Only listeners registered for the event's category are called, in the order the dispatcher
    // returns them.
    for(ISystemEventListener l : fSystemEventDispatcher.getElements(event.getCategory()))
    {
      l.handleSystemEvent(event);
    }
  }


  IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return this.applicationConfigurationManager;
  }

  public Pair<ISecurityContext, ISecurityDescriptor> 
  getSecurityContextAndDescriptor(IPersistentTransaction transaction) throws PersistencyException
  {
    // Both parts are read through the same given transaction.
    return new Pair<ISecurityContext, ISecurityDescriptor>(
            getSecurityContext(transaction),
            getSecurityDescriptor(transaction));
  }

  @PermissionCheck("NOTHING")
  @Override
  public IEnvironment createEnvironment(String name, String description, IEnvironment parentEnvironment) throws PersistencyException
  {
    // With no parent given, the new environment is created without a parent.
    Environment parent = null;
    
    if (parentEnvironment != null)
    {
      // The parent is looked up by name only. If a stored environment has that name, it is used
      // instead of the passed object.
      parent = (Environment) findEnvironment(parentEnvironment.getName());
      // If no stored environment has that name, a transient copy is built from the passed name and
      // description, with no parent of its own.
      if (parent == null)
      {
        // get non persistent parent
        parent = 
          new Environment(this.applicationConfigurationManager, parentEnvironment.getName(), parentEnvironment.getDescription(), getApplicatonEnvironment(), null);
      }
    }
    
    Environment environment
            = new Environment(this.applicationConfigurationManager, name, description, getApplicatonEnvironment(), parent);
    // Only the new environment is added and stored; a transient parent built above is not stored
    // here.
    getObjectData().getEnvironments().add(environment);
    environment.store();

    return environment;
  }

  @PermissionCheck("NOTHING")
  @Override
  public void deleteEnvironment(String name) throws PersistencyException
  {
    IEnvironment environment = findEnvironment(name);
    // An unknown name is ignored rather than reported.
    if(environment != null)
    {
      ((Environment) environment).delete();
    }
  }

  @PermissionCheck("NOTHING")
  @Override
  public IEnvironment findEnvironment(String name) throws PersistencyException
  {
    return Environment.find(getObjectData().getEnvironments(), this, name);
  }

  /**
   * @see ch.veltavan.ivy.application.IApplicationInternal#getEnvironments()
   */
  @PermissionCheck("NOTHING")
  @Override
  public List<IEnvironment> getEnvironments() throws PersistencyException
  {
    return Environment.getClientObjects(getObjectData().getEnvironments(), this);
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#getEnvironmentsSortedByName()
   */
  @Override
  public List<IEnvironment> getEnvironmentsSortedByName()
  {
    // sort by name, ignoring case
    List<IEnvironment> environmentsSorted = new ArrayList<IEnvironment>();
    // The result is copied into a new list so that sorting does not reorder the list returned by
    // getEnvironments().
    environmentsSorted.addAll(getEnvironments());
    Collections.sort(environmentsSorted, new Comparator<IEnvironment>()
    {
      @Override
      public int compare(IEnvironment env1, IEnvironment env2)
      {
        // Names are compared without case, so "Dev" and "dev" compare equal and keep their
        // relative order, because Collections.sort is stable.
        return env1.getName().compareToIgnoreCase(env2.getName());
      }
    });
    return environmentsSorted;
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#setActiveEnvironment(java.lang.String)
   */
  @PermissionCheck("NOTHING")
  @Override
  public void setActiveEnvironment(String environment) throws PersistencyException, NoSuchElementException
  {
    // A null name clears the active environment and is stored without any lookup.
    if (environment==null)
    {
      getObjectData().setActiveEnvironmentData(null);
    }
    else
    {
      List<IEnvironment> environments = getEnvironments();
      boolean found = false;
      for (IEnvironment envClientObject : environments)
      {
        // Matching here is case-sensitive, unlike the sort in getEnvironmentsSortedByName().
        if (envClientObject.getName().equals(environment))
        {
          found = true;
          break;
        }
      }
      if (found)
      {
        getObjectData().setActiveEnvironmentData(environment);
      }
      else
      {
        // This is thrown before store(), so nothing is persisted for an unknown name.
        throw new NoSuchElementException(environment);
      }
    }
    store();
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#createGlobalVariable(java.lang.String, java.lang.String, java.lang.String)
   */
  @PermissionCheck("NOTHING")
  @Override
  public IDefaultGlobalVariable createGlobalVariable(String name, String description, String value) throws PersistencyException
  {
    DefaultGlobalVariable dgv = new DefaultGlobalVariable(getApplicatonEnvironment(), name, description, value);
    dgv.store();
    return dgv;
  }

  /**
   * @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#deleteGlobalVariable(java.lang.String)
   */
  @PermissionCheck("NOTHING")
  @Override
  public void deleteGlobalVariable(String name) throws PersistencyException
  {
    IDefaultGlobalVariable defaultGV = findDefaultGlobalVariable(name);
    // An unknown name does nothing.
    if (defaultGV != null)
    {
      DefaultGlobalVariable defaultGlobalVariable = (DefaultGlobalVariable)defaultGV;
      defaultGlobalVariable.delete();
      // Variables that override this default are found by its id. They are only marked as having
      // lost their parent; they are not deleted.
      Collection<GlobalVariable> overridden = globalVariables.find().withFilter(DbGlobalVariableData.COLUMN_PARENT_GLOBAL_VARIABLE_ID, defaultGlobalVariable.getObjectData().getId()).all();
      for(GlobalVariable gv : overridden)
      {
        gv.markParentAsRemoved();
      }
    }
  }

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#findGlobalVariable(java.lang.String) */
  @PermissionCheck("NOTHING")
  @Override
  public IGlobalVariable findGlobalVariable(String name) throws PersistencyException
  {
    return ApplicationGlobalVariableHelper.findGlobalVariable(this, name);
  }

  @Override
  public IDefaultGlobalVariable findDefaultGlobalVariable(String name) throws PersistencyException
  {
    // A default variable has neither an environment nor a parent variable, so these filters keep
    // environment overrides out.
    return (IDefaultGlobalVariable) globalVariables.find()
            .withFilter(DbGlobalVariableData.COLUMN_NAME, name)
            .withFilter(DbGlobalVariableData.COLUMN_ENVIRONMENT_ID, null)
            .withFilter(DbGlobalVariableData.COLUMN_PARENT_GLOBAL_VARIABLE_ID, null)
            .any();

  }

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#getGlobalVariables() */
  @PermissionCheck("NOTHING")
  @Override
  public List<IGlobalVariable> getGlobalVariables() throws PersistencyException
  {
    return ApplicationGlobalVariableHelper.getGlobalVariables(this);
  }

  /** @see ch.veltavan.ivy.application.restricted.IEnvironmentProvider#getDefaultGlobalVariables() */
  @PermissionCheck("NOTHING")
  @Override
  public List<IGlobalVariable> getDefaultGlobalVariables() throws PersistencyException
  {
    return ApplicationGlobalVariableHelper.getDefaultGlobalVariables(this);
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#getActualEnvironment()
   */
  @Override
  @PermissionCheck("NOTHING")
  public IEnvironment getActualEnvironment() throws PersistencyException
  {
    // Precedence is the case environment, then the session environment, then the application's
    // active environment.
    IEnvironment env = getCaseEnvironment();
    if (env==null)
    {
      env = getSessionEnvironment(null);
    }
    if (env==null)
    {
      env = getApplicatonEnvironment();
    }
    return env;
  }

  /**
   * @see ch.veltavan.ivy.application.IApplication#getActualEnvironment(ch.veltavan.ivy.security.ISession)
   */
  @Override
  @PermissionCheck("NOTHING")
  public IEnvironment getActualEnvironment(ISession session) throws PersistencyException
  {
    // This uses the same precedence. A null session falls back to the current session, so
    // getActualEnvironment() behaves like this method called with null.
    IEnvironment env = getCaseEnvironment();
    if (env==null)
    {
      env = getSessionEnvironment(session);
    }
    if (env==null)
    {
      env = getApplicatonEnvironment();
    }
    return env;
  }

  private IEnvironment getCaseEnvironment()
  {
    IEnvironment caseEnv = null;
    String currentCaseEnvironment = applicationConfigurationManager.getActiveCaseEnvironment(this);
    // A blank name counts as no case environment. A name with no matching environment also yields
    // null and falls through to the next source.
    if(StringUtils.isNotBlank(currentCaseEnvironment))
    {
      caseEnv = findEnvironment(currentCaseEnvironment);
    }
    return caseEnv;
  }

  private IEnvironment getSessionEnvironment(ISession session)
  {
    IEnvironment sessionEnv = null;
    if (session == null)
    {
      // use current session if no session was provided
      session = getSecurityContext().getCurrentSession();      
    }
    if (session!=null)
    {
      String activeSessionEnv = session.getActiveEnvironment();
      // The same blank-name rule applies as for the case environment.
      if(StringUtils.isNotBlank(activeSessionEnv))
      {
        sessionEnv = findEnvironment(activeSessionEnv);
      }
    }
    return sessionEnv;
  }

  private IEnvironment getApplicatonEnvironment()
  {
    // This resolves the stored active environment name, which is null after
    // setActiveEnvironment(null).
    return findEnvironment(getActiveEnvironment());
  }

  PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> getGlobalVariablesClientObjectChildren()
  {
    return this.globalVariables;
  }
  
  PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> getExternalDatabaseConfigurationsClientObjectChildren()
  {
    return this.externalDatabaseConfigurations;
  }

  public boolean existEnvironment(String name) throws PersistencyException
  {
    if (findEnvironment(name)!=null)
    {
      return true;
    }
    return false;
  }

  /** @see ch.veltavan.ivy.application.IApplication#getActiveEnvironment() */
  @PermissionCheck("NOTHING")
  @Override
  public String getActiveEnvironment() throws PersistencyException
  {
    return getObjectData().getActiveEnvironmentData();
  }
  
  /**
   * @deprecated use {@link Application#createWebService(String, String, String, String, String, boolean, int, String, String, int, WebServiceAuthentication)} instead
   */
  @PermissionCheck("NOTHING")
  @Override
  @Deprecated
  public IDefaultWebService createWebService(String generationIdentifier,
          String name,
          String description,
          String tag,
          String wsdlurl,
          boolean transportSession,
          int sessionHandlingMode,
          String webServiceFramework,
          String generationProperties,
          int generationPropertiesVersion,
          String authenticationType,
          String username,
          String password
          ) throws PersistencyException
  {
    // authenticationType must be the name of a WebServiceAuthentication.Type constant. The
    // username and password are set on the result afterwards.
    WebServiceAuthentication authentication = WebServiceAuthentication.withType(WebServiceAuthentication.Type.valueOf(authenticationType));
    authentication.setUsername(username);
    authentication.setPassword(password);
    return createWebService(generationIdentifier, name, description, tag, wsdlurl, transportSession, sessionHandlingMode, webServiceFramework, generationProperties, generationPropertiesVersion, authentication);
  }

  
  @PermissionCheck("NOTHING")
  @Override
  public IDefaultWebService createWebService(String generationIdentifier,
          String name,
          String description,
          String tag,
          String wsdlurl,
          boolean transportSession,
          int sessionHandlingMode,
          String webServiceFramework,
          String generationProperties,
          int generationPropertiesVersion,
          WebServiceAuthentication authentication
          ) throws PersistencyException
  {
    // The web service data gets a transient id from the application's persistency service for
    // WebServiceData.
    ClassPersistencyTransientID<WebServiceData> persistencyTrans = new ClassPersistencyTransientID<WebServiceData>(getWebServicePersistencyService());

    WebServiceData wsData = new WebServiceData(persistencyTrans);
    
    DefaultWebService dws = new DefaultWebService(wsData);
    dws.setId(generationIdentifier);
    dws.setName(name);
    dws.setDescription(description);
    dws.setTag(tag);
    dws.setWsdlUrl(wsdlurl);
    dws.setTransportSession(transportSession);
    dws.setSessionHandlingMode(sessionHandlingMode);
    dws.setWsFrameworkId(webServiceFramework, generationProperties);
    dws.setAuthentication(authentication);
    // All properties are set on the object first and then written in one step.
    dws.storeProperties();

    return dws;
  }

  private IClassPersistencyService<WebServiceData> getWebServicePersistencyService()
  {
    return applicationConfigurationManager.getPersistencyService().getClassPersistencyService(WebServiceData.class);
  }
}
