/*
 * Activates the engine UI bundle. On start it links the debug breakpoint manager to the process
 * engines, creates the debug target manager and the stop-engine detector, and registers how the
 * engine manager starts a missing engine. It may also start all engines once the workbench is up.
 * The constructor stores the instance in a static field, so getDefault and the getters serve the
 * single running plugin. Static helpers find the engine browser views, switch to the process
 * development perspective, and open URLs either in those views or in the external browser,
 * choosing by the Eclipse browser preference.
 */
package ch.veltavan.ivy.designer.engine.ui;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.designer.engine.ui.debug.DebugTargetManager;
import ch.veltavan.ivy.designer.engine.ui.jobs.EngineStartOptions;
import ch.veltavan.ivy.designer.engine.ui.jobs.StopEngineDetector;
import ch.veltavan.ivy.designer.engine.ui.jobs.UiProcessEngineService;
import ch.veltavan.ivy.designer.engine.ui.runtimelog.RuntimeLog;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.preferences.EngineUISettings;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class EngineUIPlugin extends AbstractUIPlugin
{
  public static final String ID = "ch.veltavan.ivy.designer.engine.ui";

  private static final Logger LOGGER = Logger.getClassLogger(EngineUIPlugin.class);
  /**
   * Set in the constructor, so it is null until the platform creates the plugin.
   */
  private static EngineUIPlugin plugin;
  private EngineBreakpointManager engineBreakpointManager;
  private DebugTargetManager debugTargetManager;
  private UiProcessEngineService processEngineService;
  private StopEngineDetector stopEngineDetector;
  private RuntimeLog runtimeLog;

  public EngineUIPlugin()
  {
    plugin = this;
  }

  public static EngineUIPlugin getDefault()
  {
    return plugin;
  }

  @Override
  @SuppressWarnings("restriction")
  public void start(BundleContext context) throws Exception
  {
    super.start(context);
    
    DesignerIDEPlugin.getDefault();
    // The listener is registered before existing breakpoints are installed, so breakpoints created
    // from now on also reach the engines, and installAllBreakpoints covers those already present.
    engineBreakpointManager = new EngineBreakpointManager(IBpmEngineManager.instance());
    var breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
    breakpointManager.addBreakpointListener(engineBreakpointManager);
    engineBreakpointManager.installAllBreakpoints(breakpointManager);
    debugTargetManager = DebugTargetManager.create(IBpmEngineManager.instance());
    stopEngineDetector = StopEngineDetector.createAndStart();

    processEngineService = DiCore.getGlobalInjector().getInstance(UiProcessEngineService.class);
    // The engine manager calls this with a process model version when it needs an engine. The
    // project's engines are then started with joinStartJob set to true, unlike the background
    // start below, which passes false.
    IBpmEngineManager.instance().setBpmEngineStarter(pmv ->
    {
      var ivyProj = IIvyProject.of(pmv.project());
      var startOptions = EngineStartOptions.create()
              .joinStartJob(true)
              .toOptions();
      processEngineService.startProcessEngines(ivyProj, startOptions);
    });
    
    startProcessEngines();
  }

  private void startProcessEngines()
  {
    // With the designer preference off, engines are never started automatically here.
    if (!EngineUISettings.Engine.isStartEnginesOnDesignerStartActivated())
    {
      return;
    }
    if (!PlatformUI.isWorkbenchRunning())
    {
      // started before the workbench: its display is the UI thread's, so a display made here would keep it from starting
      Job.create("Start process engines", (ICoreRunnable) monitor -> startProcessEngines()).schedule(1000);
      return;
    }
    // Asynchronous, so plugin start returns without waiting. The options leave the perspective and
    // the visible UI untouched, refresh the browser views and defer the start by 3 seconds.
    Display.getDefault().asyncExec(() ->
    {
      var startOptions = EngineStartOptions.create()
              .switchToEnginePerspective(false)
              .refreshWebBrowsers(true)
              .joinStartJob(false)
              .showOnUi(false)
              .delayExecution(3, TimeUnit.SECONDS)
              .toOptions();
      processEngineService.startAllProcessEngines(startOptions);
    });
  }

  @Override
  @SuppressWarnings("restriction")
  public void stop(BundleContext context) throws Exception
  {
    // Undoes start: the detector is stopped and the listener removed, so no further breakpoint
    // events reach the engines.
    stopEngineDetector.stop();
    var breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
    breakpointManager.removeBreakpointListener(engineBreakpointManager);
    engineBreakpointManager = null;
    processEngineService = null;
    super.stop(context);
  }

  public DebugTargetManager getDebugTargetManager()
  {
    return debugTargetManager;
  }

  public UiProcessEngineService getUiProcessEngineService()
  {
    return processEngineService;
  }

  /**
   * Lazily created, and synchronized so concurrent first calls share one instance.
   */
  public synchronized RuntimeLog getRuntimeLog()
  {
    if (runtimeLog == null)
    {
      runtimeLog = new RuntimeLog();
    }
    return runtimeLog;
  }

  public static EngineWebBrowserView[] findWebBrowsers()
  {
    // Without a workbench there are no views to look up, so the array is empty and openUrl with it
    // shows the URL nowhere internally.
    if (!PlatformUI.isWorkbenchRunning())
    {
      return new EngineWebBrowserView[] {};
    }
    List<EngineWebBrowserView> browsers = findBrowsersInUiThread();
    return browsers.toArray(EngineWebBrowserView[]::new);
  }

  private static List<EngineWebBrowserView> findBrowsersInUiThread()
  {
    List<EngineWebBrowserView> browsers = new ArrayList<>();
    // The list is returned right after syncExec, which relies on run having finished on the UI
    // thread by then.
    new SwtRunnable()
    {
      @Override
      public void run()
      {
        for (IViewPart view : EclipseUiUtil.EclipseViewUtil.findViews(EngineWebBrowserView.ID))
        {
          browsers.add((EngineWebBrowserView) view);
        }
      }
    }.syncExec();
    return browsers;
  }
  
  /**
   * Ensure that the Engine Perspective has been shown. Depending on how the designer
   * starts the engine might still be in the non UI thread.
   */
  public static void ensureEnginePerspective()
  {
    Display.getDefault().syncExec(() ->
    {
      var window = EclipseUiUtil.getActiveWorkbenchWindow();
      // With no active workbench window, nothing is switched.
      if (window != null)
      {
        IPerspectiveDescriptor activePerspective = window.getActivePage().getPerspective();
        if (!ProcessDevelopmentPerspective.ID.equals(activePerspective.getId()))
        {
          try
          {
            PlatformUI.getWorkbench().showPerspective(ProcessDevelopmentPerspective.ID, window);
          }
          catch (WorkbenchException ex)
          {
            LOGGER.error("Could not switch to engine perspective", ex);
          }
        }
      }      
    });
  }

  public static void openUrl(String url, boolean openInExternalWebBrowser, EngineWebBrowserView[] webBrowsers)
  {
    // In internal mode the URL is loaded in every given view, and with an empty array it is not
    // shown anywhere.
    if (!openInExternalWebBrowser)
    {
      for (EngineWebBrowserView webBrowser : webBrowsers)
      {
        webBrowser.setUrl(url);
      }
      return;
    }
    openExternalUrl(url);
  }
  
  public static void openUrl(String url)
  {
    boolean externalBrowserPreferred = EclipseBrowserPrefs.isExternalBrowserPreferred();
    if (!externalBrowserPreferred) {
      // The perspective is shown before the views are looked up because it contains the engine
      // browser view, so showing it can bring that view up in time for findWebBrowsers.
      ensureEnginePerspective();
    }
   openUrl(url, externalBrowserPreferred, findWebBrowsers());
  }
  
  public static void openExternalUrl(String url)
  {
    try
    {
      // A malformed url fails in URI.create or toURL; that, like any browser failure, is only
      // logged.
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
              .openURL(URI.create(url).toURL());
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not open link ''{0}'' in external web browser.", ex, url);
    }
  }
  
  public static ImageDescriptor createImageDescriptor(String imageFilePath)
  {
    // Null when the bundle has no image at that path.
    return ResourceLocator.imageDescriptorFromBundle(ID, imageFilePath).orElse(null);
  }
}
