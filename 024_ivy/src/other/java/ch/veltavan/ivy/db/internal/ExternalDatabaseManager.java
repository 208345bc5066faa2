/*
 * Keeps one external-database context per application and one inscription context per Ivy project,
 * each created on first request and kept in a map that acts as its own lock. Starting registers
 * listeners, adapter factories and system properties, and schedules a periodic pool cleanup.
 * Stopping undoes these steps and stops every context. Listener events about deleted applications,
 * process models and configurations, and about changed or removed data-model resources, are routed
 * to the matching contexts. Contexts are taken out of their maps while the lock is held, and are
 * stopped after it is released.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyBooleanValue;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyIntValue;
import ch.veltavan.ivy.application.property.restricted.SystemPropertyStringValue;
import ch.veltavan.ivy.database.IExternalDatabaseConfigurationManager;
import ch.veltavan.ivy.db.IExternalDatabase;
import ch.veltavan.ivy.db.IExternalDatabaseApplicationContext;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.db.IExternalDatabaseProjectInscriptionContext;
import ch.veltavan.ivy.email.EmailConstants;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.ssl.restricted.SslClientSettings;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ExternalDatabaseManager extends AbstractManager implements IExternalDatabaseManager
{
  /**
   * These collaborators are injected, and doStart uses them, so injection must be complete before
   * the manager starts.
   */
  @Inject
  private IExternalDatabaseConfigurationManager externalDatabaseConfigurationManager;
  @Inject
  private IJobManager jobManager;
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;
  @Inject
  private SslClientSettings sslClientSettings;
  /**
   * The factories and listeners are built once per manager, so doStop can unregister and remove
   * the very instances that doStart registered.
   */
  private ApplicationAdapterFactory applicationAdapterFactory = new ApplicationAdapterFactory(this);
  private IApplicationConfigurationListener applicationConfigurationListener = new ApplicationConfigurationListener();
  private IResourceDataModelListener resourceDataModelListener = new ResourceDataModelListener();
  private ExternalDatabaseProjectContextAdapterFactory projectAdapterFactory = new ExternalDatabaseProjectContextAdapterFactory(this);
  /**
   * The get-or-create, find, delete and cleanup paths all lock on this map itself before reading
   * or changing it.
   */
  private Map<IApplication, ExternalDatabaseApplicationContext> applicationManagers = new HashMap<>();
  private Map<IIvyProject, ExternalDatabaseProjectInscriptionContext> projectInscriptionContexts = new HashMap<>();
  /**
   * Held in a field so that doStop can cancel the same job that doStart scheduled.
   */
  private CleanupExternalDatabaseConnectionPoolJob cleanupExternalDatabaseConnectionPoolJob = new CleanupExternalDatabaseConnectionPoolJob();

  /**
   * The periodic cleanup is scheduled last, with 60000 as its fixed-rate period, so it begins only
   * after listeners and adapters are in place.
   */
  @Override
  public void doStart(SubMonitor monitor) throws PersistencyException
  {
    applicationConfigurationManager.addApplicationConfigurationListener(applicationConfigurationListener);
    externalDatabaseConfigurationManager.addResourceDataModelListener(resourceDataModelListener);
    IvyAdapterManager.getAdapterManager().registerAdapters(applicationAdapterFactory, IApplication.class);
    IvyAdapterManager.getAdapterManager().registerAdapters(projectAdapterFactory, IIvyProject.class);
    DriverSpecificSqlTypesAdapterRuleProvider.install();
    registerEMailSystemProperties();
    sslClientSettings.registerSystemProperties();
    jobManager.executePeriodicallyAtFixedRate(cleanupExternalDatabaseConnectionPoolJob, 60000);
  }
  
  /**
   * The cleanup job is cancelled before any context is stopped, so a scheduled run does not act on
   * contexts that are shutting down. Registrations are then removed in roughly the reverse order
   * of doStart.
   */
  @Override
  public void doStop(SubMonitor monitor)
  {
    jobManager.cancelJob(cleanupExternalDatabaseConnectionPoolJob);
    for (ExternalDatabaseApplicationContext applicationManager : applicationManagers.values())
    {
      applicationManager.stop();
    }
    for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : projectInscriptionContexts.values())
    {
      projectInscriptionContext.stop();
    }
    applicationManagers.clear();
    projectInscriptionContexts.clear();
    IvyAdapterManager.getAdapterManager().unregisterAdapters(applicationAdapterFactory, IApplication.class);
    IvyAdapterManager.getAdapterManager().unregisterAdapters(projectAdapterFactory, IIvyProject.class);
    externalDatabaseConfigurationManager.removeResourceDataModelListener(resourceDataModelListener);
    applicationConfigurationManager.removeApplicationConfigurationListener(applicationConfigurationListener);
  }
  
  /**
   * Resolves the context through the configuration's application, which creates that context if
   * none exists yet.
   */
  @Override
  public IExternalDatabase getExternalDatabase(IExternalDatabaseConfiguration configuration) throws PersistencyException
  {
    return getExternalDatabaseApplicationContext(configuration.getApplication()).getExternalDatabase(configuration);
  }

  @Override
  public IExternalDatabase[] getExternalDatabases(IApplication application) throws PersistencyException
  {
    return getExternalDatabaseApplicationContext(application).getExternalDatabases();
  }

  /**
   * Lookup and insertion happen under one lock, so two callers asking for the same application get
   * the same context. Finding the key depends on how IApplication implements equals and hashCode.
   */
  @Override
  public IExternalDatabaseApplicationContext getExternalDatabaseApplicationContext(IApplication application)
  {
    synchronized (applicationManagers)
    {
      ExternalDatabaseApplicationContext applicationManager = applicationManagers.get(application);
      if (applicationManager == null)
      {
        applicationManager = new ExternalDatabaseApplicationContext(application);
        applicationManagers.put(application, applicationManager);
      }
      return applicationManager;
    }    
  }
  
  /**
   * If building the context throws ResourceDataModelException, nothing is put into the map and the
   * exception reaches the caller.
   */
  @Override
  public IExternalDatabaseProjectInscriptionContext getExternalDatabaseProjectInscriptionContext(IIvyProject project) throws ResourceDataModelException
  {
    synchronized (projectInscriptionContexts)
    {
      ExternalDatabaseProjectInscriptionContext projectInscriptionContext = projectInscriptionContexts.get(project);
      if (projectInscriptionContext == null)
      {
        projectInscriptionContext = new ExternalDatabaseProjectInscriptionContext(project.getProjectExternalDatabaseConfigurationManager());
        projectInscriptionContexts.put(project, projectInscriptionContext);
      }
      return projectInscriptionContext;
    }
  }

  @Override
  public String getName()
  {
    return "External Database Manager";
  }

  /**
   * The application's context is removed under the lock and stopped outside it. A project context
   * is then dropped unless its version, application and a different id are all present. For
   * example, when application 5 is deleted, a context under application 7 is kept, while one under
   * application 5 or one with no version is dropped. Contexts are first collected and then
   * removed, because removing from values() during the loop would break the iteration. A
   * PersistencyException skips the add, so that context stays.
   */
  void applicationDeleted(long applicationId)
  {
    ExternalDatabaseApplicationContext deletedApplicationContext = null;
    List<ExternalDatabaseProjectInscriptionContext> deletedProjectInscriptionContexts = new ArrayList<>();
    synchronized (applicationManagers)
    {
      deletedApplicationContext = findApplicationContext(applicationId);
      if (deletedApplicationContext != null)
      {
        applicationManagers.remove(deletedApplicationContext.getApplication());
      }
    }
    if (deletedApplicationContext != null)
    {
      deletedApplicationContext.stop();
    }
    synchronized (projectInscriptionContexts)
    {
      for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : projectInscriptionContexts.values())
      {
        IProcessModelVersion pmv = projectInscriptionContext.getProject().getProcessModelVersion();
        try
        {
          if ((pmv != null) && (pmv.getApplication()!=null) && (pmv.getApplication().getId() != applicationId))
          {
            continue;
          }
          deletedProjectInscriptionContexts.add(projectInscriptionContext);
        }
        catch(PersistencyException ex)
        {
        }
      }
      for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : deletedProjectInscriptionContexts)
      {
        projectInscriptionContexts.remove(projectInscriptionContext.getProject());
      }
    }
    for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : deletedProjectInscriptionContexts)
    {
      projectInscriptionContext.stop();
    }
  }

  /**
   * Follows the same pattern as applicationDeleted, but compares the process model id. A context
   * whose version or process model is missing is also dropped.
   */
  void processModelDeleted(long processModelId)
  {
    List<ExternalDatabaseProjectInscriptionContext> deletedProjectInscriptionContexts = new ArrayList<>();
    synchronized (projectInscriptionContexts)
    {
      for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : projectInscriptionContexts.values())
      {
        IProcessModelVersion pmv = projectInscriptionContext.getProject().getProcessModelVersion();
        try
        {
          if ((pmv != null) && (pmv.getProcessModel()!=null) && (pmv.getProcessModel().getId() != processModelId))
          {
            continue;
          }
          deletedProjectInscriptionContexts.add(projectInscriptionContext);
        }
        catch(PersistencyException ex)
        {
        }
      }
      for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : deletedProjectInscriptionContexts)
      {
        projectInscriptionContexts.remove(projectInscriptionContext.getProject());
      }
    }
    for (ExternalDatabaseProjectInscriptionContext projectInscriptionContext : deletedProjectInscriptionContexts)
    {
      projectInscriptionContext.stop();
    }
  }

  /**
   * Only a context that already exists is notified. If no context was ever created for the
   * application, the event is ignored.
   */
  void externalDatabaseConfigurationDeleted(long applicationId, long externalDatabaseConfigurationId)
  {
    ExternalDatabaseApplicationContext applicationContext = findApplicationContext (applicationId);
    if (applicationContext != null)
    {
      applicationContext.notifyExternalDatabaseConfigurationDeleted(externalDatabaseConfigurationId);
    }
  }

  void externalDatabaseConfigurationChanged(long applicationId, long externalDatabaseConfigurationId)
  {
    ExternalDatabaseApplicationContext applicationContext = findApplicationContext (applicationId);
    if (applicationContext != null)
    {
      applicationContext.handleExternalDatabaseConfigurationChanged(externalDatabaseConfigurationId);
    }
  }

  /**
   * Scans linearly by numeric id, because the map is keyed by application object. Returns the
   * first match, or null.
   */
  private ExternalDatabaseApplicationContext findApplicationContext(long applicationId)
  {
    synchronized (applicationManagers)
    {
      for (ExternalDatabaseApplicationContext applicationContext : applicationManagers.values())
      {
        if (applicationContext.getApplication().getId() == applicationId)
        {
          return applicationContext;
        }
      }
    }
    return null;
  }

  /**
   * Changes only reach an inscription context that has already been created for the resource's
   * project.
   */
  void externalDatabaseConfigurationContainerChanged(IResource dataModelResource)
  {
    ExternalDatabaseProjectInscriptionContext projectInscriptionContext = findProjectInscriptionContext(dataModelResource.getProject());
    if (projectInscriptionContext != null)
    {
      projectInscriptionContext.externalDatabaseConfigurationContainerChanged(dataModelResource);
    }
  }
  
  /**
   * The lookup key is whatever IvyProjectNavigationUtil.getIvyProject returns for the workspace
   * project. If that has no entry, the result is null.
   */
  private ExternalDatabaseProjectInscriptionContext findProjectInscriptionContext(IProject project)
  {
    synchronized (projectInscriptionContexts)
    {
      ExternalDatabaseProjectInscriptionContext projectInscriptionContext = projectInscriptionContexts.get(IvyProjectNavigationUtil.getIvyProject(project));
      return projectInscriptionContext;
    }
  }

  void externalDatabaseConfigurationContainerDeleted(IResource dataModelResource)
  {
    ExternalDatabaseProjectInscriptionContext projectInscriptionContext = findProjectInscriptionContext(dataModelResource.getProject());
    if (projectInscriptionContext != null)
    {
      projectInscriptionContext.externalDatabaseConfigurationContainerDeleted(dataModelResource);
    }
  }

  /**
   * Event keys are cast to Long and unboxed into long parameters. For configuration events, the
   * parent key is passed as the application id. Other object kinds or event kinds are ignored.
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    @Override
    @SuppressWarnings("deprecation")
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      if (event.getObjectKind() == IApplication.class)
      {
        if (event.getKind() == ModificationKind.DELETED)
        {
          applicationDeleted((Long)event.getObjectKey());
        }
      }
      else if (event.getObjectKind() == IProcessModel.class)
      {
        if (event.getKind() == ModificationKind.DELETED)
        {
          processModelDeleted((Long)event.getObjectKey());
        }
      }
      else if (event.getObjectKind() == IExternalDatabaseConfiguration.class)
      {
        if (event.getKind() == ModificationKind.DELETED)
        {
          externalDatabaseConfigurationDeleted((Long)event.getObjectParentKey(), (Long)event.getObjectKey());
        }
        else if (event.getKind() == ModificationKind.CHANGED)
        {
          externalDatabaseConfigurationChanged((Long)event.getObjectParentKey(), (Long)event.getObjectKey());
        }
      }
    }
  }

  /**
   * Only CHANGED and REMOVED events are routed. Every other kind is ignored.
   */
  private class ResourceDataModelListener implements IResourceDataModelListener
  {
    @Override
    public void dataModelChanged(IResourceDataModelEvent event)
    {
      if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED)
      {
        externalDatabaseConfigurationContainerChanged(event.getDataModelResource());
      }
      else if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.REMOVED)
      {
        externalDatabaseConfigurationContainerDeleted(event.getDataModelResource());
      }
    }
  }

  @Override
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return applicationConfigurationManager;
  }

  /**
   * Looks the database up by name in the application's context, creating that context if needed.
   */
  @Override
  public IExternalDatabase getDataSource(IApplication application, String name) throws PersistencyException
  {
    return getExternalDatabaseApplicationContext(application).getExternalDatabase(name);
  }
  
  /**
   * Delegates to the manager, so each scheduled run cleans every application's pool.
   */
  private class CleanupExternalDatabaseConnectionPoolJob implements IJob
  {
    @Override
    public void execute()
    {
      cleanupExternalDatabaseConnectionPools();
    }
    
    @Override
    public String getDescription()
    {
      return "Cleaning up connections in the external databse connection pool (invalid, out dated, max exceeded)";
    }
    
    @Override
    public String getName()
    {
      return "Cleanup external database connections job";
    }
  }
  
  /**
   * Copies the contexts under the lock and cleans them after releasing it. This way a slow cleanup
   * does not block lookups, and contexts added or removed meanwhile do not disturb the loop.
   */
  void cleanupExternalDatabaseConnectionPools()
  {
    List<ExternalDatabaseApplicationContext> applicationContexts;
    synchronized(applicationManagers)
    {
      applicationContexts = new ArrayList<>(applicationManagers.values());
    }
    for (ExternalDatabaseApplicationContext applicationContext : applicationContexts)
    {
      applicationContext.cleanupExternalDatabaseConnectionPools();
    }
  }
  
  /**
   * Each builder chain ends with toValue(). The casts restore the concrete builder type so that
   * the next call in the chain can be made. The port default is -1, and the encryption default is
   * the name of the configured enum constant.
   */
  private void registerEMailSystemProperties()
  {
    ((SystemPropertyStringValue.Builder)SystemPropertyStringValue.build("EMail.Server.Host")
      .withDefaultValue("localhost")
      .withDescriptionReference("eMailSmtpHost")).toValue();
    
    ((SystemPropertyIntValue.Builder)SystemPropertyIntValue.build("EMail.Server.Port")
      .withDefaultValue(-1)
      .withDescriptionReference("eMailSmtpPort")).toValue();
    
    ((SystemPropertyStringValue.Builder)SystemPropertyStringValue.build("EMail.Server.User")
      .withDefaultValue("guest")
      .withDescriptionReference("eMailSmtpUserName")).toValue();
    
    ((SystemPropertyStringValue.Builder)
    ((SystemPropertyStringValue.Builder)SystemPropertyStringValue.build("EMail.Server.Password")
      .withDefaultValue("")
      .withUserInterfaceFormat(UserInterfaceFormat.PASSWORD))
      .withDescriptionReference("eMailSmtpPassword")).toValue();

    ((SystemPropertyStringValue.Builder)
    ((SystemPropertyStringValue.Builder)SystemPropertyStringValue.build("EMail.Server.EncryptionMethod")
      .withDefaultValue(EmailConstants.DefaultValue.ENCRYPTION_METHOD.name())
      .withUserInterfaceFormat(UserInterfaceFormat.ENUMERATION))
      .withEnumerationValues(EmailConstants.EmailEncryption.stringValues())
      .withDescriptionReference("eMailSmtpEncryptionMethod")).toValue();

    ((SystemPropertyBooleanValue.Builder)
    ((SystemPropertyBooleanValue.Builder)SystemPropertyBooleanValue.build("EMail.Server.SSL.UseKey")
      .withUserInterfaceFormat(UserInterfaceFormat.YES_NO))
      .withDescriptionReference("eMailSmtpSslUseKey")).toValue();
    
    ((SystemPropertyStringValue.Builder)SystemPropertyStringValue.build("EMail.Server.SSL.KeyAlias")
      .withDescriptionReference("eMailSmtpSslKeyAlias")).toValue();
  }
}
