package ch.veltavan.ivy.richdialog.widgets.validation.internal;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationClass;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.validation.IProjectWidgetValidationManager;
import ch.veltavan.ivy.richdialog.widgets.validation.IValidationConfiguration;
import ch.veltavan.ivy.security.SecurityManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * To create instances of ProjectWidgetValidationManager use
 * @see WidgetValidationManagerFactory#getProjectWidgetValidationManager(IIvyProject)
 * @see ProjectWidgetValidationManager#getValidationConfigurationNames()
 * @see ProjectWidgetValidationManager#getValidationConfigurations()
 * @see ProjectWidgetValidationManager#getValidationConfiguration(String)
 * @see ProjectWidgetValidationManager#getAllValidationConfigClasses()
 *
 * This manager is used to access the ValidationConfigurations for Project
 * 1. Use method {@link #getValidationConfigurationNames()} to get all 
 *  available ValidationConfiguration names as Strings.
 * 2. Use method {@link #getValidationConfigurations()} to get all 
 *  available ValidationConfiguration objects.
 * 3. Use method {@link #getValidationConfiguration(String)} to get 
 *  a specific ValidationConfiguration with project local name. 
 * 4. Use method {@link #getAllValidationConfigClasses()} to get all 
 *  available configurations classes..
 */
public class ProjectWidgetValidationManager implements IProjectWidgetValidationManager, IModificationListener<ConfigurationEvent>
{

  private IIvyProject fIvyProject;
  private IProjectConfigurationManager fConfigMgr;
  private String fToString;
  private ValidationConfigurationFactory fValidationConfigurationFactory;

  /**
   * Creates the validation manager for the given project
   * @param project the project
   */
  public ProjectWidgetValidationManager(IIvyProject project)
  {
    assert project != null : "Parameter project must not be null";
    fIvyProject = project;
    fConfigMgr = project.getProjectConfigurationManager();

    // Built once at construction, so later changes to the project name do not show up in toString.
    fToString      =  new StringBuilder(this.getClass().getSimpleName())
                          .append(" (project=")
                          .append(fIvyProject.getName())
                          .append(")")
                          .toString();
    // The factory reads from the same project configuration manager as fConfigMgr.
    fValidationConfigurationFactory = new ValidationConfigurationFactory(project.getProjectConfigurationManager());
  }

  /** 
   * Configuration changes are ignored.
   */
  @Override
  public void objectModified(ConfigurationEvent configEvent)
  {
  }

  /**
   * {@inheritDoc} 
   */
  @Override
  public IValidationConfiguration getValidationConfiguration(final String validationConfigName) throws PersistencyException
  {
    // The lookup runs inside executeAsSystem2, so configurations are read under the system
    // identity rather than the current caller's.
    Callable<IValidationConfiguration> callable = new Callable<IValidationConfiguration>()
    {
      @Override
      public IValidationConfiguration call()
      {
        IValidationConfiguration validationConfig = null;
        // Classes are searched in UlcDataType declaration order. The first class with a usable
        // configuration of this name wins, so a name defined under several types resolves to the
        // earliest type.
        for (IConfigurationClass configClass : getAllValidationConfigClasses())
        {
          IConfiguration config = configClass.getConfiguration(validationConfigName, true);
          if (config == null)
          {
            continue;
          }
          // A null result from the factory continues the search with the next class instead of
          // ending it.
          validationConfig = fValidationConfigurationFactory.createValidationConfiguration(config);
          if (validationConfig != null)
          {
            break;
          }
        }
        // Null when no class holds a usable configuration of that name, including for an unknown
        // name.
        return validationConfig;
      }
    };
    return SecurityManagerFactory.getSecurityManager().executeAsSystem2(callable);
  }

  @Override  
  public List<IConfigurationClass> getAllValidationConfigClasses() throws PersistencyException
  {
    // There is at most one entry per UlcDataType. Types without a registered configuration class
    // are skipped, so the list may be empty.
    List<IConfigurationClass> configClasses = new ArrayList<IConfigurationClass>();
    for (UlcDataType type : UlcDataType.values()) 
    {
      Class<?> validationClass = type.getUlcDataTypeClass();
      // Configuration classes are registered under the fully qualified name of the ULC data type
      // class.
      IConfigurationClass clazz = fConfigMgr.getConfigurationClass(validationClass.getName());
      if (clazz != null)
      {
        configClasses.add(clazz);
      }
    }
    return configClasses;
  }

  @Override 
  public Collection<String> getValidationConfigurationNames() throws PersistencyException
  {
    // This is a list, not a set. A name defined under two classes appears twice, once for each
    // class.
    List<String> names = new ArrayList<String>();
    for (IConfigurationClass validationClass : getAllValidationConfigClasses())
    {
      names.addAll(fIvyProject.getProjectConfigurationManager().findConfigurationNames(validationClass.getName()));
    }
    return names;
  }
  
  /**
   * Convenience method for getting all available validation configurations.
   * Elements in this Set do not need to be unique by name.
   * @return Set from ValidationConfigurations.
   */
  @Override
  public Set<IValidationConfiguration> getValidationConfigurations() throws PersistencyException
  {
    // Duplicate names resolve to the same first-match configuration. The set collapses them only
    // if the implementation's equals treats the results as equal.
    Set<IValidationConfiguration> vConfigs = new HashSet<IValidationConfiguration>();
    for (String configName : getValidationConfigurationNames())
    {
      // Each name runs a full search over all classes. For example, 10 names and 6 classes give up
      // to 60 configuration lookups.
      IValidationConfiguration vConfig = getValidationConfiguration(configName);
      if (vConfig != null)
      {
        vConfigs.add(vConfig);
      }
    }
    return vConfigs;
  }

  /**
   * Convenience method for getting all available validation configurations as an Widget array.
   * @return array from ValidationConfigurations.
   */
  @Override
  public IValidationConfiguration[] getValidationConfigurationsAsArray() throws PersistencyException
  {
    Set<IValidationConfiguration> configs = getValidationConfigurations();
    // The array is presized to the set. Its order follows HashSet iteration and is not guaranteed.
    return configs.toArray(new IValidationConfiguration[configs.size()]);
  }

  @Override
  public String toString()
  {
    return fToString;
  }
  
}
