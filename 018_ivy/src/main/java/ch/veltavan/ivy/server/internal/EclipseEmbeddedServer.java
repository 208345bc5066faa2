/*
 * Server variant run embedded in the designer, which prepares its own system database and designer
 * application. start registers this server as an application configuration initializer, creates or
 * cleans the system database, and then runs the base start. stop undoes those steps and drops a
 * database. As initializer it reuses or creates the designer application, and for every open
 * project with the Ivy nature it ensures a process model with an activated, released version 1.
 * Variable tracking is suspended during that work. The server contributes no process model version
 * services and requires the DESIGNER_EMBEDDED engine mode.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.PlatformJdbcDriversProvider;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.PersistencyService;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationInitializer;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabaseCleaner;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.vars.restricted.IVariableManager;
import ch.veltavan.ivy.vars.restricted.VariableManager;
import ch.veltavan.job.IJobAction;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.log.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import org.apache.log4j.Level;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class EclipseEmbeddedServer extends Server implements IApplicationConfigurationInitializer
{
  private static final Logger LOGGER = Logger.getPackageLogger(EclipseEmbeddedServer.class);

  @Override
  public void start(IProgressMonitor monitor) throws Exception
  {
    // The monitor is split into two units: one for database setup and one for the base start. The
    // initializer is registered before either of them runs.
    monitor = MonitorUtil.begin(monitor, "Starting eclipse embedded server", 2);
    try
    {
      IApplicationConfigurationManager.instance().addApplicationConfigurationInitializer(this);
      // Passing false means no system application job is added, even when the database is an
      // in-memory one.
      createSystemDatabase(MonitorUtil.newSub(monitor, 1), getSystemDatabaseConnectionConfiguration(), false);
      super.start(MonitorUtil.newSub(monitor, 1));
    }
    finally
    {
      // Called in finally, so the monitor is closed even when database setup or the base start
      // throws.
      monitor.done();
    }
  }
  
  /**
   * Static, so it needs no server instance. It builds the initialisation job and runs it
   * synchronously through a LoggerJobExecutor that logs at DEBUG level, and a JobException reaches
   * the caller.
   */
  static void createSystemDatabase(IProgressMonitor monitor,
          DatabaseConnectionConfiguration systemDatabaseConnectionConfiguation,
          boolean createSystemApplication)
          throws JobException
  {
    monitor = MonitorUtil.begin(monitor, "Creating system database...", 1);
    try
    {
      IJobAction systemDbCreationJob = getSystemDatabaseInitialisationJob(systemDatabaseConnectionConfiguation, createSystemApplication);
      LoggerJobExecutor executor = new LoggerJobExecutor(LOGGER, Level.DEBUG);
      executor.execute(systemDbCreationJob);
    }
    finally
    {
      monitor.done();
    }
  }
  
  private static IJobAction getSystemDatabaseInitialisationJob(
          DatabaseConnectionConfiguration systemDatabaseConnectionConfiguation, boolean createSystemApplication)
  {
    // For an in-memory HSQL database the schema is created, and createSystemApplication is
    // honoured. Any other driver takes the cleaning path, which ignores that flag.
    if (isMemoryDatabase(systemDatabaseConnectionConfiguation))
    {
      return createSystemDatabaseJob(systemDatabaseConnectionConfiguation, createSystemApplication);
    }
    return cleanSystemDatabaseJob(systemDatabaseConnectionConfiguation);
  }

  private static IJobAction cleanSystemDatabaseJob(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguation)
  {
    DatabaseCleaner createDatabaseCleaner = DatabasePersistencyServiceFactory
            .createDatabaseCleaner(systemDatabaseConnectionConfiguation, true);
    return createDatabaseCleaner.createDatabaseCleanerJob();
  }

  private static IJobAction createSystemDatabaseJob(
          DatabaseConnectionConfiguration systemDatabaseConnectionConfiguation,
          boolean createSystemApplication)
  {
    DatabaseCreator createDatabaseCreator = DatabasePersistencyServiceFactory
            .createDatabaseCreator(systemDatabaseConnectionConfiguation);
    // The system application job, when requested, is added after the database creation job inside
    // one composite named "Create System Database".
    JobCompositeAction parentJob = new JobCompositeAction("Create System Database");
    parentJob.addJob(createDatabaseCreator.createDatabaseCreationJob());
    if (createSystemApplication)
    {
      parentJob.addJob(createDatabaseCreator.createSystemApplicationJob());
    }
    return parentJob;
  }
  
  private static boolean isMemoryDatabase(
          DatabaseConnectionConfiguration systemDatabaseConnectionConfiguation)
  {
    // forConnectionConfiguration yields an Optional. An empty result, meaning an unrecognised
    // driver, gives false, and the database is then cleaned rather than created.
    return JdbcDriver.forConnectionConfiguration(systemDatabaseConnectionConfiguation)
            .filter(PlatformJdbcDriversProvider.HSQL_DB_MEMORY::equals)
            .isPresent();
  }

  @Override
  public void stop(IProgressMonitor monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    
    // Separate try blocks make sure the database drop is still attempted when deregistration or
    // the base stop throws.
    try 
    { 
      IApplicationConfigurationManager.instance().removeApplicationConfigurationInitializer(this);
      super.stop(monitor); 
    }
    catch (Exception ex) 
    {}
    try 
    {
      // The drop goes through a DatabaseServer built from the same system database configuration
      // used in start. An SQLException does not reach the caller.
      DatabaseServer.createInstance(getSystemDatabaseConnectionConfiguration()).dropDatabase("AxonIvySystemDatabase");
    }
    catch (SQLException ex) 
    {}
  }
    
  @Override
  public void initializeApplicationConfiguration(IApplicationRepository apps)
  {
    // variable tracking is disabled while the designer application is set up
    VariableManager variables = (VariableManager)DiCore.getGlobalInjector().getInstance(IVariableManager.class);
    variables.setTrackVariableConfig(false);

    // Fetched before the try so that the finally block can always hand the designer application to
    // trackVars.
    IApplication designer = getOrCreateApplicationForDesigner(apps);
    try
    {
      IResourcePersistencyService resourcePersistencyService = IPersistencyManager.instance().getResourcePersistencyService(PersistencyService.RESOURCE.name());
      for (IProject project : resourcePersistencyService.getProjects())
      {
        // isOpen is checked first because IProject.hasNature throws CoreException for a closed
        // project. Any CoreException from the scan is rethrown as PersistencyException.
        if (project.isOpen() && project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
        {
          getOrCreateProcessModelVersionFor(apps, project);
        }
      }
    } 
    catch (CoreException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      // Runs even when the project scan throws, so tracking is switched back on and the designer
      // application is tracked in every case.
      variables.setTrackVariableConfig(true);
      variables.trackVars(designer);
    }    
  }

  /**
   * Looks up version 1 of the project's process model. Only when it is absent does it create a
   * version from the project name and the fixed arguments, then activate and release it. A
   * repeated call finds the existing version 1 and changes nothing.
   */
  private static IProcessModelVersion getOrCreateProcessModelVersionFor(IApplicationRepository apps, IProject project)
  { 
    IProcessModel pm = getOrCreateProcessModelFor(apps, project);
        
    IProcessModelVersion pmv = pm.findProcessModelVersion(1);
    if (pmv == null)
    {
      pmv = pm.createProcessModelVersion(project.getName(),
              "",
              project.getName(), 
              0, 
              "system",
              "localhost"); 
      pmv.activate();
      pmv.release();
    }
    return pmv;
  }

  private static IProcessModel getOrCreateProcessModelFor(IApplicationRepository apps, IProject project)
  {
    // The process model is keyed by project name. For a project "orders", a later call finds
    // "orders" and skips creating and activating it.
    IApplication app = getOrCreateApplicationForDesigner(apps);
    
    IProcessModel pm = app.findProcessModel(project.getName());
    if (pm == null)
    {
      pm = app.createProcessModel(project.getName(), "");
      pm.activate();
    }
    return pm;
  }
  
  private static IApplication getOrCreateApplicationForDesigner(IApplicationRepository apps)
  {
    // designer() returns an Optional. When it is empty, an application named "designer" is
    // created, so each caller gets the same application after the first call.
    IApplication app = apps.designer().orElse(null);
    if (app == null)
    {
      app = apps.create("designer");
    }
    return app;
  }
  
  @Override
  protected List<ILifecycle> getProcessModelVersionServices()
  {
    // A new empty list, so the embedded server contributes no process model version services.
    return new ArrayList<>();
  }
  
  @Override
  protected void verifyServerMode()
  {
    try
    {
      // The checked InvalidLicenceException from the mode check is rethrown unchecked as
      // RuntimeLicenceException.
      EngineMode.verifyIs(EngineMode.DESIGNER_EMBEDDED);
    }
    catch (InvalidLicenceException ex)
    {
      throw new RuntimeLicenceException(ex);
    }
  }
}
