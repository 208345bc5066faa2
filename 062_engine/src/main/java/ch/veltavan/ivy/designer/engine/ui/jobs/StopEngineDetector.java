/*
 * Stops a project's process engine when its resource data changes or its class loader is
 * deprecated. The instance subscribes itself to the event bus in start and unsubscribes in stop.
 * Each handler resolves the affected project and queues the stop on the SWT display unless the
 * engine is already stopped.
 */
package ch.veltavan.ivy.designer.engine.ui.jobs;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.designer.engine.ui.EngineUIPlugin;
import ch.veltavan.ivy.java.ClassLoaderDeprecationEvent;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;

import jakarta.inject.Inject;

import net.engio.mbassy.listener.Handler;

import org.eclipse.swt.widgets.Display;

/**
 * Listens to {@link IResourceDataModelEvent}s and {@link ClassLoaderDeprecationEvent}s and
 * stops the process engine of the affected project, if it is running.
 * 
 */
public class StopEngineDetector
{
  /**
   * Filled in by the global injector; start and stop need it, so instances come from
   * createAndStart rather than new.
   */
  @Inject
  private IEventBus eventBus;

  public static StopEngineDetector createAndStart()
  {
    StopEngineDetector stopEngineDetector = DiCore.getGlobalInjector().getInstance(StopEngineDetector.class);
    stopEngineDetector.start();
    return stopEngineDetector;
  }

  public void start()
  {
    eventBus.subscribe(this);
  }

  public void stop()
  {
    eventBus.unsubscribe(this);
  }

  @Handler
  public void onResourceDataModelEvent(IResourceDataModelEvent event)
  {
    // Transient changes are ignored, so only the other event kinds stop the engine.
    if (IResourceDataModelEvent.ResourceDataModelEventKind.TRANSIENT_CHANGED.equals(event.getKind()))
    {
      return;
    }
    Project project = ProjectMapper.from(event.getDataModelResource().getProject());
    stopProcessEngines(project);
  }

  @Handler
  public void onResourceDataModelEvent(ClassLoaderDeprecationEvent event)
  {
    stopProcessEngines(event.project());
  }

  private void stopProcessEngines(Project projectToStop)
  {
    IIvyProject ivyProject = IIvyProject.of(projectToStop);
    // Projects that do not map to an IIvyProject are ignored.
    if (ivyProject == null)
    {
      return;
    }
    if (EngineUIPlugin.getDefault().getUiProcessEngineService().isProcessEngineStopped(ivyProject))
    {
      return;
    }
    // The stop call is queued on the SWT display thread instead of running on the event bus
    // thread.
    Display.getDefault().asyncExec(() -> {
      EngineUIPlugin.getDefault().getUiProcessEngineService().stopProcessEngine(ivyProject);
    });
  }

}
