/*
 * Runs a saved process start configuration. It reads the project and the start path, then starts
 * the project's engines in a helper thread and waits for them. It then resolves the matching HTTP
 * request start into a local engine URL and records it as the last started URL. Finally, on the UI
 * side, it opens the perspective and a browser as configured. A missing project, path or start
 * ends the launch with an asynchronous error dialog instead of an exception. getLaunch first
 * removes an earlier launch of the same name, and the three check methods let every launch pass.
 */
package ch.veltavan.ivy.designer.engine.launch;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.designer.engine.ui.EclipseBrowserPrefs;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.designer.engine.ui.jobs.EngineStartOptions;
import ch.veltavan.ivy.designer.engine.ui.jobs.UiProcessEngineService;
import ch.veltavan.ivy.designer.process.ui.launch.ProcessStartConfig;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.process.config.event.start.RequestStartUrlProvider;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.request.restricted.LastDesignerProcessStartHolder;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.net.URI;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;

/**
 * Launches an ivy process start: starts the engines of the project and opens
 * the process start URL.
 */
public class IvyLaunchConfigurationType implements ILaunchConfigurationDelegate2 {

  @Override
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor progressMonitor)
      throws CoreException {
    // The monitor has ten units and the steps report 1, 5 and 1. The finally block closes the
    // monitor on every return path, including the early error returns.
    progressMonitor = MonitorUtil.begin(progressMonitor, "Start ivy process", 10);
    try {
      ProcessStartConfig processLaunch = new ProcessStartConfig(configuration);
      String processStartPath = processLaunch.getUserFriendlyRequestPath();
      IIvyProject ivyProject = IvyProjectUtil.getIvyProjectByName(processLaunch.getProjectName());
      progressMonitor.worked(1);

      // A blank path covers both an unset attribute and a stored text without a path part. The
      // user sees a dialog and the launch ends without an exception.
      if (ivyProject == null || StringUtils.isBlank(processStartPath)) {
        showErrorMessage("Project or process is not defined");
        return;
      }

      // The engines are started before the link is built, because the link is resolved against the
      // local engine.
      startEngines(ivyProject);
      progressMonitor.worked(5);

      String processStartLink = getProcessStartLink(processStartPath, ivyProject);
      // Null means either that no start matched or that building the URL threw, so both cases show
      // the same message.
      if (processStartLink == null) {
        showErrorMessage("Process '" + processStartPath + "' in project '" + ivyProject.getName() + "' not found.");
        return;
      }
      LastDesignerProcessStartHolder.setLastProcessStartUrl(processStartLink);
      progressMonitor.worked(1);

      launch(processStartLink, configuration);
    }
    finally {
      progressMonitor.done();
    }
  }

  /**
   * Starts all engines of selected project. Blocks the execution until engine
   * process is started.
   */
  public static void startEngines(IIvyProject ivyProject) {
    
    final EngineStartOptions startOptions = EngineStartOptions.create()
            .joinStartJob(true)
            .toOptions();

    final UiProcessEngineService engineService = EngineUIPlugin.getDefault().getUiProcessEngineService();
    // The engine start runs inside Sudo.run on a new thread. joinStartJob(true) makes the service
    // wait for its start job, and join() makes this method wait for that thread.
    Runnable engineStart = () -> Sudo.run(() -> engineService.startProcessEngines(ivyProject, startOptions));
    
    Thread thread = new Thread(engineStart);
    thread.start();
    try {
      // If the waiting thread is interrupted, this method returns early and the launch goes on.
      thread.join();
    } catch (InterruptedException e) {
      // continue processing of request
    }
  }

  private static String getProcessStartLink(String processStartPath, IIvyProject ivyProject) {
    try {
      RequestStart startable = findRequestStart(processStartPath,
            IProjectProcessManager.of(ivyProject.project()));
      if (startable == null) {
        return null;
      }

      var pmv = IProcessModelVersion.of(ivyProject.project());  
      URI processStartUri = RequestStartUrlProvider.toProcessStartUri(startable, Project.of(pmv));
      return EngineUriResolver.instance().local().resolve(processStartUri).toASCIIString();
    }
    catch (Exception ex) {
      return null;
    }
  }

  public static RequestStart findRequestStart(String userFriendlyStart,
          IProjectProcessManager processManager) {
    // The process path is the part before the last slash, so Proc/sub/start.ivp gives Proc/sub. A
    // path with no slash is used whole.
    String processPath = StringUtils.substringBeforeLast(userFriendlyStart, "/");
    IProcess process = processManager.getProcessByPath(processPath);
    if (process == null) {
      return null;
    }
    // Searches the model, nested elements included, for an HTTP requestable start whose
    // user-friendly path equals the full input string.
    return process.getModel().search()
            .type(RequestStart.class)
            .and(reqStart -> reqStart.getRequest().isHttpRequestable())
            .and(reqStart -> userFriendlyStart.equals(reqStart.getRequestPath().getUserFriendlyRequestPath()))
            .findOneDeep();
  }

  /**
   * The configuration is read again inside the UI runnable. The perspective option works
   * independently, and with the web browser option off nothing else happens.
   */
  private void launch(final String processStartPath, final ILaunchConfiguration configuration) {
    SwtRunnable.execNowOrAsync(new SwtRunnable() {

      @Override
      public void run() {
        ProcessStartConfig processLaunch = new ProcessStartConfig(configuration);
        if (processLaunch.isOpenEnginePerspective()) {
          EngineUIPlugin.ensureEnginePerspective();
        }
        if (!processLaunch.isOpenWebBrowser()) {
          return;
        }

        // Example: the external option is off and the preference does not favour an external
        // browser. The result is false, so the URL opens internally after the view is shown.
        boolean openInExternalWebBrowser = useExternalBrowser(processLaunch.isOpenInExternalWebBrowser());
        openWebBrowserViewIfNeeded(processLaunch.isOpenInWebBrowserView(), openInExternalWebBrowser);
        EngineUIPlugin.openUrl(processStartPath, openInExternalWebBrowser, EngineUIPlugin.findWebBrowsers());
      }
    });
  }

  private static boolean useExternalBrowser(boolean alreadyUsingExternalWebBrowser) {
    if (alreadyUsingExternalWebBrowser) {
      return true;
    }
    return EclipseBrowserPrefs.isExternalBrowserPreferred();
  }

  /**
   * The view is shown when the configuration asks for it, even if the URL then opens externally,
   * and also whenever the URL opens internally.
   */
  private static void openWebBrowserViewIfNeeded(boolean alreadyUsingWebBrowserView, boolean openInExternalBrowser) {
    if (alreadyUsingWebBrowserView || !openInExternalBrowser) {
      EclipseUiUtil.EclipseViewUtil.showAndFocusView("ch.veltavan.ivy.designer.engine.ui.engineWebBrowserView");
    }
  }

  private void showErrorMessage(final String message) {
    // asyncExec queues the dialog and returns at once, so launch can return right after calling
    // it.
    new SwtRunnable() {
      @Override
      public void run() {
        SwtCommonDialogs.openErrorDialog(SwtUtil.getShell(), "Could not start process", message);
      }
    }.asyncExec();
  }

  /**
   * Removes an earlier launch of the same configuration and lets the launch
   * manager create a new one.
   */
  @Override
  public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    // Launches are matched by configuration name, not identity, and only the first match is
    // removed. Launches without a configuration are skipped.
    for (ILaunch launch : launchManager.getLaunches()) {
      ILaunchConfiguration launchConfiguration = launch.getLaunchConfiguration();
      if (launchConfiguration != null && Objects.equals(configuration.getName(), launchConfiguration.getName())) {
        launchManager.removeLaunch(launch);
        break;
      }
    }
    return null;
  }

  @Override
  public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
    // The two checks below also return true, so this delegate never vetoes a launch.
    return true;
  }

  @Override
  public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
          throws CoreException {
    return true;
  }

  @Override
  public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
    return true;
  }
}
