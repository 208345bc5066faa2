/*
 * Keeps two lazily filled caches, database contexts per application and inscription contexts per
 * project, and stops their entries when the application configuration or the external database
 * configuration reports a change. doStart registers both listeners, installs the SQL type rule
 * provider, starts the periodic pool cleanup job and starts the JDBC driver provider. doStop
 * undoes this: it stops the provider and job, stops and clears every cached context, then removes
 * the listeners. The getters, the listener callbacks and the cleanup job all work on the same
 * concurrent maps, so entries can be added, removed or iterated from different threads.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.db.adapter.inscription.DatabaseInscriptionContext;
import ch.veltavan.ivy.db.inscription.impl.DatabaseInscriptionContextImpl;
import ch.veltavan.ivy.db.jdbc.provider.impl.ProjectJdbcDriversProvider;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.job.IJob;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;

@Singleton
@StartAfter(IJavaConfigurationManager.class)
public class ExternalDatabaseManager extends AbstractManager implements IExternalDatabaseManager
{
  @Inject
  private IDatabaseConfigurationManager externalDatabaseConfigurationManager;
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;
  @Inject
  private ProjectJdbcDriversProvider jdbcDriversProvider;

  private final IApplicationConfigurationListener applicationConfigurationListener = new ApplicationConfigurationListener();
  private final IResourceDataModelListener resourceDataModelListener = new ResourceDataModelListener();
  /**
   * Entries are created on first request by getExternalDatabaseApplicationContext and removed only
   * when their application is deleted or the manager stops.
   */
  private final Map<IApplication, ExternalDatabaseApplicationContext> applicationManagers = new ConcurrentHashMap<>();
  /**
   * Entries are created on first request and removed when the owning application or process model
   * is deleted, or when the manager stops; configuration change events only stop an entry.
   */
  private final Map<Project, DatabaseInscriptionContextImpl> projectInscriptionContexts = new ConcurrentHashMap<>();

  /**
   * Built together with the manager, but its job is scheduled only in doStart.
   */
  private final ExternalDatabaseConnectionPoolCleaner cleanupExternalDatabaseConnectionPoolJob = new ExternalDatabaseConnectionPoolCleaner();

  @Override
  public void doStart()
  {
    applicationConfigurationManager.addApplicationConfigurationListener(applicationConfigurationListener);
    externalDatabaseConfigurationManager.addResourceDataModelListener(resourceDataModelListener);
    DriverSpecificSqlTypesAdapterRuleProvider.install();
    cleanupExternalDatabaseConnectionPoolJob.start();
    jdbcDriversProvider.start();
  }

  @Override
  public void doStop()
  {
    jdbcDriversProvider.stop();
    // The job is cancelled before the contexts it iterates are stopped and cleared.
    cleanupExternalDatabaseConnectionPoolJob.stop();
    // Every cached context is stopped before its map is cleared, so no dropped entry is left
    // running.
    applicationManagers.values().forEach(ExternalDatabaseApplicationContext::stop);
    applicationManagers.clear();
    projectInscriptionContexts.values().forEach(DatabaseInscriptionContextImpl::stop);
    projectInscriptionContexts.clear();
    externalDatabaseConfigurationManager.removeResourceDataModelListener(resourceDataModelListener);
    applicationConfigurationManager.removeApplicationConfigurationListener(applicationConfigurationListener);
  }

  @Override
  public ExternalDatabaseApplicationContext getExternalDatabaseApplicationContext(IApplication app)
  {
    // ConcurrentHashMap runs the mapping function atomically per key, so concurrent callers get
    // one shared context per application, built from that application.
    return this.applicationManagers.computeIfAbsent(app, ExternalDatabaseApplicationContext::new);
  }

  public DatabaseInscriptionContext getExternalDatabaseProjectInscriptionContext(Project project) throws ResourceDataModelException
  {
    // Same lazy creation per project; create runs inside computeIfAbsent, so it must not touch
    // this map itself, or the map fails with a recursive update.
    return this.projectInscriptionContexts.computeIfAbsent(project, this::create);
  }

  private DatabaseInscriptionContextImpl create(Project project)
  {
    var manager = IProjectDatabaseConfigurationManager.of(project);
    return new DatabaseInscriptionContextImpl(manager);
  }

  /**
   * Reacts only to DELETED events for applications and process models; other event kinds and
   * object kinds are ignored.
   */
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {

    @Override
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      if (event.objectKind() == IApplication.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          // The object key is cast to Long and unboxed, so a key of another type throws
          // ClassCastException and a null key throws NullPointerException.
          applicationDeleted((Long) event.objectKey());
        }
      }
      else if (event.objectKind() == IProcessModel.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          processModelDeleted((Long) event.objectKey());
        }
      }
    }

    /**
     * Each context is removed from its map before it is stopped, so later lookups build a fresh
     * context instead of returning the stopped one.
     */
    private void applicationDeleted(long applicationId)
    {
      var ctx = findApplicationContext(applicationId);
      if (ctx != null)
      {
        // Removed by the context's own application, because the event carries only the id.
        applicationManagers.remove(ctx.getApplication());
        ctx.stop();
      }

      // Matches are collected into a list first and removed afterwards, instead of removing while
      // streaming over the live values view; projects whose version cannot be resolved are kept.
      var contexts = ExternalDatabaseManager.this.projectInscriptionContexts.values().stream()
              .filter(c -> isOfApp(IProcessModelVersion.of(c.project()), applicationId)).toList();
      for (var context : contexts)
      {
        ExternalDatabaseManager.this.projectInscriptionContexts.remove(context.project());
        context.stop();
      }
    }

    /**
     * True only when the version and its application are both present and the ids are equal; for
     * example, application id 7 against event id 7 gives true, and a missing application gives
     * false.
     */
    private boolean isOfApp(IProcessModelVersion pmv, long appId)
    {
      if (pmv == null)
      {
        return false;
      }
      var app = pmv.getApplication();
      if (app == null)
      {
        return false;
      }
      if (app.getId() == appId)
      {
        return true;
      }
      return false;
    }

    /**
     * Uses the same collect, remove and stop sequence, but matches on the process model id and
     * leaves the application contexts alone.
     */
    private void processModelDeleted(long processModelId)
    {
      var contexts = ExternalDatabaseManager.this.projectInscriptionContexts.values().stream()
              .filter(c -> isOfPm(IProcessModelVersion.of(c.project()), processModelId)).toList();
      for (var context : contexts)
      {
        ExternalDatabaseManager.this.projectInscriptionContexts.remove(context.project());
        context.stop();
      }
    }

    private boolean isOfPm(IProcessModelVersion pmv, long pmId)
    {
      if (pmv == null)
      {
        return false;
      }
      var pm = pmv.getProcessModel();
      if (pm == null)
      {
        return false;
      }
      if (pm.getId() == pmId)
      {
        return true;
      }
      return false;
    }

    /**
     * Linear scan over the cached contexts; returns null when no context was ever requested for
     * that application.
     */
    private ExternalDatabaseApplicationContext findApplicationContext(long applicationId)
    {
      return ExternalDatabaseManager.this.applicationManagers.values().stream()
              .filter(ctx -> ctx.getApplication().getId() == applicationId)
              .findAny().orElse(null);
    }

  }

  /**
   * Handles CHANGED and REMOVED events of the external database configuration; both map the
   * resource's workspace project to a Project and stop the cached context, if there is one.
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

    private void externalDatabaseConfigurationContainerChanged(IResource dataModelResource)
    {
      DatabaseInscriptionContextImpl context = findProjectInscriptionContext(ProjectMapper.from(dataModelResource.getProject()));
      if (context != null)
      {
        context.stop();
      }
    }

    private void externalDatabaseConfigurationContainerDeleted(IResource dataModelResource)
    {
      var context = findProjectInscriptionContext(ProjectMapper.from(dataModelResource.getProject()));
      if (context != null)
      {
        context.stop();
      }
    }

    private DatabaseInscriptionContextImpl findProjectInscriptionContext(Project project)
    {
      // Plain lookup that never creates a context, so a project that was never queried yields null
      // and nothing is stopped.
      return ExternalDatabaseManager.this.projectInscriptionContexts.get(project);
    }
  }

  /**
   * Wraps a scheduled job whose runs call the pool cleanup on each cached application context.
   */
  private class ExternalDatabaseConnectionPoolCleaner
  {
    private final IJob job;

    ExternalDatabaseConnectionPoolCleaner()
    {
      this.job = IJob.create("Cleanup external database connections job")
              .description("Cleaning up connections in the external databse connection pool (invalid, out dated, max exceeded)")
              .run(this::cleanupExternalDatabaseConnectionPools)
              .toJob();
    }

    public void start()
    {
      job.schedule().withDelay(Duration.ofMinutes(1)).between().starts();
    }

    public void stop()
    {
      job.cancel();
    }

    private void cleanupExternalDatabaseConnectionPools()
    {
      // Each run sees only the contexts present while it iterates; the ConcurrentHashMap values
      // view allows additions and removals during the loop.
      for (var ctx : ExternalDatabaseManager.this.applicationManagers.values())
      {
        ctx.cleanupExternalDatabaseConnectionPools();
      }
    }
  }

  @Override
  public String getName()
  {
    return "Database Manager";
  }

  /**
   * Casts whatever IExternalDatabaseManager.instance() returns, so any other implementation makes
   * this throw ClassCastException.
   */
  public static ExternalDatabaseManager instance()
  {
    return (ExternalDatabaseManager) IExternalDatabaseManager.instance();
  }
}
