/*
 * Supplies global variable descriptions per project and keeps the IvyScript class provider for
 * global variables in step with configuration and application changes. Descriptions are read from
 * the project's configuration manager under the IGlobalVariable class name and wrapped as
 * GlobalVariableDescription in a sorted set. On start, the manager registers as a configuration
 * modification listener and as an application configuration listener, and adds the class provider
 * to the script manager. Stop undoes these steps in reverse order. Configuration changes refresh
 * the provider for the affected process model version, while certain application events clear
 * classes of deleted versions.
 */
package ch.veltavan.ivy.globalvars;

import ch.veltavan.io.IModificationListener;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.ApplicationConfigurationManagerNavigationUtil;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IGlobalVariable;
import ch.veltavan.ivy.application.restricted.IGlobalVariableDescription;
import ch.veltavan.ivy.config.ConfigurationEvent;
import ch.veltavan.ivy.config.IConfiguration;
import ch.veltavan.ivy.config.IConfigurationManager;
import ch.veltavan.ivy.config.IProjectConfigurationManager;
import ch.veltavan.ivy.globalvars.internal.GlobalVariableDescription;
import ch.veltavan.ivy.globalvars.internal.scripting.GlobalVariableIvyScriptClassProvider;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.log.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class GlobalVariableManager extends AbstractManager
        implements
          IGlobalVariableManager,
          IModificationListener<ConfigurationEvent>,
          IApplicationConfigurationListener
{
  private static final Logger LOGGER = Logger.getClassLogger(GlobalVariableManager.class);

  private IConfigurationManager configMgr;
  private IIvyScriptManager scriptManager;
  /**
   * Created in the constructor with a reference back to this manager. The same instance must be
   * passed to both addProjectClassProvider and removeProjectClassProvider, or removal would not
   * find it.
   */
  private GlobalVariableIvyScriptClassProvider classProvider;
  private IApplicationConfigurationManager appConfigManager;

  @Inject
  public GlobalVariableManager(IConfigurationManager _configMgr, IIvyScriptManager _scriptManager,
          IApplicationConfigurationManager appConfigManager)
  {
    this.configMgr = _configMgr;
    this.scriptManager = _scriptManager;
    this.classProvider = new GlobalVariableIvyScriptClassProvider(this);
    this.appConfigManager = appConfigManager;
  }

  @Override
  public Set<IGlobalVariableDescription> getGlobalVariableDescriptions(IProject project,
          boolean includeRequiredProjects)
  {
    // TreeSet orders elements by natural ordering, so GlobalVariableDescription must be Comparable
    // or add throws ClassCastException. Descriptions that compare as equal collapse into one
    // entry.
    Set<IGlobalVariableDescription> result = new TreeSet<IGlobalVariableDescription>();
    try
    {
      IProjectConfigurationManager projMgr = configMgr.getProjectConfigurationManager(project);

      String configClassName = IGlobalVariable.class.getName();
      Set<IConfiguration> globalVariables = null;
      // When true, findConfigurations is used, which per the interface contract also covers
      // required projects. When false, getConfigurations returns only this project's own entries.
      if (includeRequiredProjects)
      {
        globalVariables = projMgr.findConfigurations(configClassName);
      }
      else
      {
        globalVariables = projMgr.getConfigurations(configClassName);
      }
      for (IConfiguration varConf : globalVariables)
      {
        result.add(new GlobalVariableDescription(varConf));
      }
      return result;
    }
    catch (PersistencyException ex)
    {
      // On a persistence failure, the descriptions gathered so far are dropped and an immutable
      // empty set is returned, so callers cannot add to the result.
      LOGGER.error("Could not access global variable descriptions", ex);
      return Collections.emptySet();
    }
  }

  @Override
  public String getName()
  {
    return "Global Variable Manager";
  }

  @Override
  public void doStart(SubMonitor monitor)
  {
    // Listeners are registered before the class provider is added. doStop removes them in exactly
    // the reverse order.
    this.configMgr.addModificationListener(this);
    this.appConfigManager.addApplicationConfigurationListener(this);
    this.scriptManager.addProjectClassProvider(this.classProvider);
  }

  @Override
  public void doStop(SubMonitor monitor)
  {
    this.scriptManager.removeProjectClassProvider(this.classProvider);
    this.appConfigManager.removeApplicationConfigurationListener(this);
    this.configMgr.removeModificationListener(this);
  }

  @Override
  public void objectModified(ConfigurationEvent modificationEvent)
  {
    // Every configuration event triggers a refresh for the process model version of the event's
    // source project, whichever configuration class changed.
    classProvider.refreshGlobalVariables(ApplicationConfigurationManagerNavigationUtil.getProcessModelVersion(modificationEvent.getSourceConfigManager().getProject()));
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Only three cases lead to clearing: a deleted application, a deleted process model, or a
    // changed process model version. All other event kinds and object types are ignored.
    if (event.getObjectKind() == IApplication.class)
    {
      if (event.getKind() == ModificationKind.DELETED)
      {
        this.classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      }
    }
    else if (event.getObjectKind() == IProcessModel.class)
    {
      if (event.getKind() == ModificationKind.DELETED)
      {
        this.classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      }
    }
    else if (event.getObjectKind() == IProcessModelVersion.class)
    {
      // For versions, a CHANGED event triggers the cleanup, not a DELETED one.
      if (event.getKind() == ModificationKind.CHANGED)
      {
        this.classProvider.clearPersistenceIvyClassesOfDeletedPmvs();
      }
    }
  }
}
