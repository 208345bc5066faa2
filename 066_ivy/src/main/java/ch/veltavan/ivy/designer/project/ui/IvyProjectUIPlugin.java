/*
 * Plug-in activator that keeps a static reference to its instance and wires up project services
 * when started. It registers a Maven dependency provider with the m2e integration and schedules a
 * forced Maven update of all Ivy projects. It also registers the project-delete refactoring runner
 * and subscribes the demo-process handler to the event bus. Stop undoes these registrations in
 * reverse order before clearing the static instance.
 */
package ch.veltavan.ivy.designer.project.ui;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.designer.m2e.M2eProjectIntegration;
import ch.veltavan.ivy.designer.project.maven.IarProjectDependencyProvider;
import ch.veltavan.ivy.designer.project.ui.internal.market.imprt.OpenDemoProcessHandler;
import ch.veltavan.ivy.designer.project.ui.internal.refactor.ProjectDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("hiding")
public class IvyProjectUIPlugin extends AbstractUIPlugin implements IStartup
{
  public static final String PLUGIN_ID = "ch.veltavan.ivy.designer.project.ui";

  /**
   * Set by the constructor and cleared in stop, so getDefault returns null before construction and
   * after stop.
   */
  private static IvyProjectUIPlugin plugin;

  public static final String PROJECT_TREE_VIEW_ID = "ch.veltavan.ivy.designer.project.ui.ProjectView";
  /**
   * The same runner instance goes to both register and unregister, so stop removes exactly what
   * start added.
   */
  private static final ProjectDeleteRefactoringRunner PROJECT_DELETE_REFACTORING_RUNNER = new ProjectDeleteRefactoringRunner();
  private final IarProjectDependencyProvider mavenListener = new IarProjectDependencyProvider();
  private final OpenDemoProcessHandler openDemoProcessHandler = new OpenDemoProcessHandler();

  /**
   * The constructor
   */
  public IvyProjectUIPlugin()
  {
    plugin = this;
  }

  @Override
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    M2eProjectIntegration.register(mavenListener);
    sanitizeMavenProjects();

    RefactoringRunnerProvider.getInstance().registerRefactoringRunner(RefactoringOperation.DELETE,
            PROJECT_DELETE_REFACTORING_RUNNER);

    IEventBus.getInstance().subscribe(openDemoProcessHandler);
  }

  @Override
  public void stop(BundleContext context) throws Exception
  {
    // Unregisters in the reverse order of start.
    IEventBus.getInstance().unsubscribe(openDemoProcessHandler);
    RefactoringRunnerProvider.getInstance().unregisterRefactoringRunner(RefactoringOperation.DELETE,
            PROJECT_DELETE_REFACTORING_RUNNER);
    M2eProjectIntegration.unregister(mavenListener);
    super.stop(context);
    // The shared instance is cleared only after super.stop has finished.
    plugin = null;
  }

  private static void sanitizeMavenProjects()
  {
    // Collects the Eclipse project behind each Ivy project in the workspace.
    IProject[] wsProjects = IIvyProjectManager.instance().getIvyProjects()
            .stream().map(IIvyProject::getProject)
            .toArray(IProject[]::new);
    // Schedules nothing when there are no Ivy projects; otherwise the forced update runs as an
    // asynchronous job, so start does not wait for it.
    if (ArrayUtils.isNotEmpty(wsProjects))
    {
      M2eProjectIntegration.update(wsProjects)
              .forced()
              .runAsyncJob();
    }
  }

  /**
   * Returns the single instance of this plug-in runtime class.
   *
   * @return the shared instance
   */
  public static IvyProjectUIPlugin getDefault()
  {
    return plugin;
  }

  /**
   * Invoked during UI startup.
   */
  @Override
  public void earlyStartup()
  {
  }
}
