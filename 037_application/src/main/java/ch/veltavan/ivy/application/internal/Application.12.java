package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.application.internal.db.DbGlobalVariableData;
import ch.veltavan.ivy.application.restricted.IDefaultGlobalVariable;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.SecurityMemberIdentifier;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeanAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import org.apache.commons.lang3.StringUtils;

@MBean(value="ivy Engine:type=Application,name=#{name}", description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData>
  implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  /**
   * Each application owns exactly one default environment instance, bound to itself.
   */
  private final IEnvironment fDefaultEnvironment = new DefaultEnvironment(this);
  
  private PersistentClientObjectChildren<GlobalVariableData, IGlobalVariable, GlobalVariable> globalVariables;
  private PersistentClientObjectChildren<EnvironmentData, IEnvironment, Environment> environments;
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_READ)
  public List getEnvironments() throws PersistencyException
  {
    List environmentsList = new ArrayList();
    environmentsList.addAll(environments.find().all());
    // The built-in default environment is always appended last, after the persisted environments,
    // so the list is never empty.
    environmentsList.add(fDefaultEnvironment);
    return environmentsList;
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_CHOOSE)
  public void setActiveEnvironment(String environment)
  {    
    // Null, empty and whitespace-only names all clear the selection by storing "", which
    // getActiveEnvironment reports as null.
    if (StringUtils.isBlank(environment))
    {
      getConfigurationProperty("environment").setValue("");
    }
    else
    {
      // Unknown names are rejected before anything is written, so the previously active
      // environment stays in place.
      if (!existEnvironment(environment))
      {
        throw new NoSuchElementException("The environment " + environment + " does not exist");
      }
      
      getConfigurationProperty("environment").setValue(environment);
    }
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_DEFINE)
  public IDefaultGlobalVariable createGlobalVariable(String name, String description, String value) 
  {
    // These checks run only when assertions are enabled; otherwise a null name or value gets
    // through.
    assert name != null : "Parameter name must not be null";
    assert value != null : "Parameter value must not be null";
    
    // Creating the record and setting its default value and description run in one transaction.
    return (IDefaultGlobalVariable)
            execute(transaction -> {
              
              ch.veltavan.ivy.application.internal.db.GlobalVariable defaultDbGlobalVariable = 
                          ch.veltavan.ivy.application.internal.db.GlobalVariable.createDefault(name);
              
              // The wrapper shares the db object, so the default value and description set below
              // after wrapping still reach it.
              GlobalVariable defaultGlobalVariable = new GlobalVariable(defaultDbGlobalVariable, Application.this);
              
              defaultDbGlobalVariable.setDefaultValue(value);
              defaultDbGlobalVariable.setDescription(description);
              
              return defaultGlobalVariable;
            });
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_DEFINE)
  public void deleteGlobalVariable(String name) 
  {    
    assert name != null : "Parameter name must not be null";
    
    GlobalVariable globalVariable = (GlobalVariable) findDefaultGlobalVariable(name);
    // Deleting a name that has no default variable does nothing and does not throw.
    if (globalVariable != null) 
    {
      globalVariables.deleteChild(globalVariable.getKey());
    }
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_GLOBAL_VARIABLE_TESTING)
  public List<IDefaultGlobalVariable> getDefaultGlobalVariables() throws PersistencyException 
  {
      // default variables are the ones not bound to an environment
      return 
          globalVariables
                 .find()
                 .withFilter(DbGlobalVariableData.COLUMN_ENVIRONMENT_ID, null)
                 .all();
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_APPLICATION_ENVIRONMENT_READ)
  @MBeanAttribute(value="activeEnvironment", description = "The active Environment.")
  public String getActiveEnvironment()
  {
    // An empty stored value means no environment is selected, so callers get null instead of "".
    if (getConfigurationProperty("environment").getValue().equals(""))
    {
      return null;
    }
    else
    {
      return getConfigurationProperty("environment").getValue();
    }
  }
  
  @PermissionCheck(SecurityMemberIdentifier.SESSION_WEBSERVICE_DELETE)
  public void deleteWebService(String generationIdentifier) 
  {
    assert generationIdentifier != null : "Parameter generationIdentifier must not be null";
    
    var webService = (WebService) findDefaultWebService(generationIdentifier);
    // An unknown generation identifier is ignored and no transaction is opened.
    if (webService != null) 
    {
      execute(transaction ->
        {
          this.webServices.deleteChild(webService);
          return null;
        });
    }
  }  
}
