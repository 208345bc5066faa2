/*
 * Activator of the designer IDE bundle: its start brings up the embedded engine and then the
 * designer hooks. It suspends the job manager and starts the base plugin. It creates the system
 * database and starts the server, and only if that succeeds does it register the save participant
 * and workbench listener. It then configures editor, validation and mail settings, registers the
 * four Eclipse refactoring runners and schedules an update check. Stop undoes this in a fixed
 * order, logging failures so that later cleanup still runs. The static plugin instance set by the
 * constructor serves as the global access point for the server and dialog settings.
 */
package ch.veltavan.ivy.designer.ide;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateEvaluator;
import ch.veltavan.ivy.designer.ide.internal.DesignerSaveParticipant;
import ch.veltavan.ivy.designer.ide.internal.DesignerWorkbenchListener;
import ch.veltavan.ivy.designer.ide.language.SimulationSessionLanguageConfigurator;
import ch.veltavan.ivy.designer.ide.update.UpdateCheckerJob;
import ch.veltavan.ivy.designer.preferences.editor.TextEditorSearchPrefs;
import ch.veltavan.ivy.designer.preferences.thirdparty.MailSnagIDE;
import ch.veltavan.ivy.designer.refactor.internal.EclipseCopyRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.internal.EclipseDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.internal.EclipseMoveRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.internal.EclipseRenameRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.designer.search.UiResultFactory;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;
import ch.veltavan.ivy.project.internal.DesignerProjectManager;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationConfigurator;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;
import ch.veltavan.ivy.server.ConsoleLogServerListener;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.ServerFactory;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.vars.restricted.IVariableManager;
import ch.veltavan.ivy.vars.restricted.VariableManager;
import ch.veltavan.job.JobCompositeAction;
import ch.veltavan.job.JobException;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.log.Logger;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;
import ch.veltavan.uncaught.exception.UncaughtExceptionPublisher;
import ch.veltavan.util.threadcontext.log.IvyContextDataProvider;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleListener;

public class DesignerIDEPlugin extends AbstractUIPlugin implements IStartup
{
  /**
   * Static initializers run in textual order, so the context data provider is installed before
   * LOGGER is created below.
   */
  static
  {
    IvyContextDataProvider.install();
  }

  private static final Logger LOGGER = Logger.getClassLogger(DesignerIDEPlugin.class);

  /**
   * Also used as the workspace save-participant id and as the plugin id for the icon descriptors.
   */
  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.ide";

  public interface WizardId
  {
    String NEW_REST_CLIENT = "ch.veltavan.ivy.rest.client.ui.internal.wizard.NewRestClientWizard";
  }

  /**
   * Held statically so that stop unregisters exactly the instances that start registered.
   */
  private final static EclipseCopyRefactoringRunner ECLIPSE_COPY_REFACTORING_RUNNER =
          new EclipseCopyRefactoringRunner();

  private final static EclipseRenameRefactoringRunner ECLIPSE_RENAME_REFACTORING_RUNNER =
          new EclipseRenameRefactoringRunner();

  private final static EclipseMoveRefactoringRunner ECLIPSE_MOVE_REFACTORING_RUNNER =
          new EclipseMoveRefactoringRunner();

  private final static EclipseDeleteRefactoringRunner ECLIPSE_DELETE_REFACTORING_RUNNER =
          new EclipseDeleteRefactoringRunner();

  /**
   * Assigned in the constructor; getDefault returns null until the bundle has been instantiated.
   */
  private static DesignerIDEPlugin plugin;

  /**
   * Set by initServer and cleared in stop; it stays null if the server factory throws.
   */
  private IServer server;

  private final DesignerWorkbenchListener designerWorkbenchListener = new DesignerWorkbenchListener();

  private BundleListener fInitDesignerBundleListener;

  public DesignerIDEPlugin()
  {
    super();
    plugin = this;
  }

  @Override
  public void start(final BundleContext context) throws Exception
  {
    // The first activator of start level 5. Jobs wait from here until level 6 (DesignerJavaPlugin.start resumes them):
    // a build that a change found here starts would run the builders before the activators they call and wait for
    // this bundle's start while this start waits for the build's workspace lock.
    Job.getJobManager().suspend();
    super.start(context);

    Advisor.instance().designer();
    // Skipped in test runs, so tests get no bug dialogs for uncaught exceptions.
    installUncaughtExceptionHandler();

    // Designer hooks are installed only after the engine started; on failure they are left out
    // entirely.
    IStatus status = initServer();
    if (status.isOK())
    {
      status = initDesigner();
    }
    else
    {
      // The {product} placeholder is replaced by the advisor's product name in every occurrence.
      String msg =
              ("Could not start embedded {product} Engine, see log (<Install Dir>/logs/ivy.log) for more details.\n\n"
                      + "If this happens your Designer will not work correctly. Do not work with it!\n\n"
                      + "How to fix this problem:\n"
                      + "1. Restart your {product} Designer\n"
                      + "2. Use a new workspace and re-import your projects\n" + "3. Contact {product} support and provide the current log file\n")
              .replace("{product}", Advisor.getAdvisor().getProductName());
      LOGGER.fatal(msg);
      // In test runs the failure is only logged, with no dialog.
      if (!isRunningAsTest())
      {
        SwtCommonDialogs.openErrorDialog(null, "Fatal Failure", msg, status.getException());
      }
    }

    // These settings and the refactoring runners below are applied whether or not the engine
    // started.
    SimulationSessionLanguageConfigurator.exec();
    IvyValidationConfigurator.applyIvyValidationConfiguration();
    MailSnagIDE.configure();
    TextEditorSearchPrefs.favourLegacySearchDialog();

    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.DELETE,
            ECLIPSE_DELETE_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.MOVE,
            ECLIPSE_MOVE_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.RENAME,
            ECLIPSE_RENAME_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.COPY,
            ECLIPSE_COPY_REFACTORING_RUNNER);

    // The update checker comes from the global injector, which has to be available at this point.
    UpdateCheckerJob updateCheckJob = DiCore.getGlobalInjector().getInstance(UpdateCheckerJob.class);
    updateCheckJob.scheduleUpdateCheck();
  }

  public void registerSearchResult(ISearchableSystem<?, ?> system,
          Class<? extends ISearchResult> uiResultClass)
  {
    UiResultFactory.registerSearchResult(system, uiResultClass);
  }

  /**
   * Every uncaught exception reported by the publisher is shown in a bug dialog, queued with
   * asyncExec rather than opened on the failing thread.
   */
  private void installUncaughtExceptionHandler()
  {
    if (isRunningAsTest())
    {
      return;
    }
    UncaughtExceptionPublisher exceptionPublisher = UncaughtExceptionPublisher.getUncaughtExceptionPublisher();
    exceptionPublisher.addUncaughtExceptionListener((thread, uncaughtException) -> {
      new SwtRunnable()
      {
        @Override
        public void run()
        {
          // Doubled single quotes are literal quotes in MessageFormat, so a thread named "main"
          // gives: Uncaught Exception in thread 'main'.
          String message = MessageFormat.format("Uncaught Exception in thread ''{0}''", thread.getName());
          SwtCommonDialogs.openBugDialog(null, message, uncaughtException);
        }
      }.asyncExec();
    });
  }

  /**
   * Order matters: the engine mode is set first, the system database is created before the server
   * that uses it, and the designer application is initialized only after the server started. Any
   * Throwable, including wrapped database or persistence errors, becomes an error status written
   * to both the Eclipse log and LOGGER.
   */
  private IStatus initServer()
  {
    try
    {
      EngineMode.set(EngineMode.DESIGNER_EMBEDDED);
      initSystemDb(getDatabaseConnectionConfiguration());
      // The server gets a method reference, so it reads the database configuration when it needs
      // it rather than a copy taken now.
      server = ServerFactory.eclipse(DesignerIDEPlugin::getDatabaseConnectionConfiguration, SwtUtil.getUIModifiableChecker());
      server.addServerListener(new ConsoleLogServerListener());
      server.start();
      new DesignerAppInitializer().run();
      return Status.OK_STATUS;
    }
    catch (Throwable t)
    {
      Status errorStatus = new Status(IStatus.ERROR, getBundle().getSymbolicName(), 0,
              "Could not start embedded " + Advisor.instance().getProductName() + " engine", t);
      getLog().log(errorStatus);
      LOGGER.fatal("Could not start embeded " + Advisor.instance().getProductName() + " engine", t);
      return errorStatus;
    }
  }

  /**
   * Runs the database creation job synchronously and logs its steps at DEBUG; a JobException is
   * rethrown unchecked and ends up in the catch of initServer.
   */
  private void initSystemDb(DatabaseConnectionConfiguration dbConnectionConfig)
  {
    try
    {
      DatabaseCreator creator = DatabasePersistencyServiceFactory.createDatabaseCreator(dbConnectionConfig);
      final JobCompositeAction job = creator.createDatabaseCreationJob();
      LoggerJobExecutor executor = new LoggerJobExecutor(LOGGER, Level.DEBUG);
      executor.execute(job);
    }
    catch (JobException ex)
    {
      throw new RuntimeException("could not create system database", ex);
    }
  }

  /**
   * Compares the eclipse.application system property with known JUnit and Tycho test launchers;
   * when the property is unset, contains(null) is false and the run counts as not a test.
   */
  private static boolean isRunningAsTest()
  {
    List<String> testApps = Arrays.asList(
            "org.eclipse.pde.junit.runtime.uitestapplication",
            "org.eclipse.pde.junit.runtime.coretestapplication",
            "org.eclipse.tycho.surefire.osgibooter.uitest",
            "org.eclipse.tycho.surefire.osgibooter.headlesstest");
    return testApps.contains(System.getProperty("eclipse.application"));
  }

  private static DatabaseConnectionConfiguration getDatabaseConnectionConfiguration()
  {
    return SystemDatabaseSetup.getConfiguredSystemDatabaseConfig().getDbConnectionConfig();
  }

  /**
   * The workbench listener is added only when a workbench is running. A failure here shows a bug
   * dialog, even in test runs.
   */
  private IStatus initDesigner()
  {
    try
    {
      ResourcesPlugin.getWorkspace().addSaveParticipant(DesignerIDEPlugin.PLUGIN_ID, new DesignerSaveParticipant());
      if (PlatformUI.isWorkbenchRunning())
      {
        PlatformUI.getWorkbench().addWorkbenchListener(designerWorkbenchListener);
      }
      return Status.OK_STATUS;
    }
    catch (Throwable t)
    {
      Status errorStatus = new Status(IStatus.ERROR, getBundle().getSymbolicName(), 0,
              "Could not start designer", t);
      getLog().log(errorStatus);
      LOGGER.error("Could not start designer", t);
      SwtCommonDialogs.openBugDialog(null, "Error", "Could not start designer. Axon Ivy will shutdown.", t);
      return errorStatus;
    }
  }

  public IServer getServer()
  {
    return server;
  }

  /**
   * The bundle listener removal and the server stop each have their own catch, so a failure there,
   * including a server that initServer never assigned, is logged and the remaining cleanup still
   * runs.
   */
  @Override
  public void stop(BundleContext context) throws Exception
  {
    super.stop(context);
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.DELETE,
            ECLIPSE_DELETE_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.MOVE,
            ECLIPSE_MOVE_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.RENAME,
            ECLIPSE_RENAME_REFACTORING_RUNNER);
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.COPY,
            ECLIPSE_COPY_REFACTORING_RUNNER);
    try
    {
      if (fInitDesignerBundleListener != null)
      {
        context.removeBundleListener(fInitDesignerBundleListener);
      }
    }
    catch (Throwable th)
    {
      LOGGER.error("Error when stopping designer", th);
    }
    try
    {
      server.stop();
    }
    catch (Throwable th)
    {
      LOGGER.error("Error when stopping internal server", th);
    }
    server = null;
    ResourcesPlugin.getWorkspace().removeSaveParticipant(PLUGIN_ID);
    if (PlatformUI.isWorkbenchRunning())
    {
      PlatformUI.getWorkbench().removeWorkbenchListener(designerWorkbenchListener);
    }
    UncaughtExceptionPublisher exceptionPublisher = UncaughtExceptionPublisher.getUncaughtExceptionPublisher();
    // Removes every listener on the publisher, not only the one added in
    // installUncaughtExceptionHandler.
    exceptionPublisher.removeAllListeners();
  }

  public static DesignerIDEPlugin getDefault()
  {
    return plugin;
  }

  /**
   * Implementing IStartup makes the workbench activate this bundle early, which is all that is
   * needed here.
   */
  @Override
  public void earlyStartup()
  {
    // ensure early plugin start
  }

  /**
   * Returns the named section of this plugin's dialog settings, creating it on first request so
   * later calls return the same section.
   */
  public IDialogSettings getDialogSettingsSection(String name)
  {
    IDialogSettings dialogSettings = getDefault().getDialogSettings();
    IDialogSettings section = dialogSettings.getSection(name);
    if (section == null)
    {
      section = dialogSettings.addNewSection(name);
    }
    return section;
  }

  public boolean hasDialogSettingsSection(String name)
  {
    IDialogSettings dialogSettings = getDefault().getDialogSettings();
    if (dialogSettings.getSection(name) != null)
    {
      return true;
    }
    return false;
  }

  public static IServer getIvyServer()
  {
    return getDefault().getServer();
  }

  /**
   * Returns null when the repository holds no designer application.
   */
  public static IApplication getDesignerApplication()
  {
    return IApplicationRepository.instance().designer().orElse(null);
  }

  public static final ImageDescriptor MARKET_ICON = imageDescriptorFromPlugin(PLUGIN_ID,
          "icons/market.png");

  public static final ImageDescriptor MARKET_ICON_LARGE = imageDescriptorFromPlugin(PLUGIN_ID,
          "icons/market_large.png");

  /**
   * Turns off variable config tracking while a process model version is created for each open
   * project with the Ivy project nature. Tracking is turned on again in the finally block, and the
   * designer application is tracked even if the loop fails. A CoreException from the project
   * checks is rethrown as PersistencyException, which initServer turns into an error status.
   */
  private static class DesignerAppInitializer
  {
    public void run()
    {
      VariableManager vars = (VariableManager) DiCore.getGlobalInjector().getInstance(IVariableManager.class);
      vars.setTrackVariableConfig(false);
      acceptOldProjects();
      DesignerProjectManager mgr = new DesignerProjectManager("designer");
      try
      {
        for (IProject p : IResourcePersistencyService.instance().getEclipseProjects())
        {
          if (p.isOpen() && p.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
          {
            mgr.createProcessModelVersion(p.getName(), null);
          }
        }
      }
      catch (CoreException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        vars.setTrackVariableConfig(true);
        vars.trackVars(mgr.getOrCreateDesignerApplication());
      }
    }

    private void acceptOldProjects()
    {
      ProjectStateEvaluator stateEvaluator = ProjectStateEvaluator.instance();
      stateEvaluator.acceptOldProjects(true);
    }
  }
}
