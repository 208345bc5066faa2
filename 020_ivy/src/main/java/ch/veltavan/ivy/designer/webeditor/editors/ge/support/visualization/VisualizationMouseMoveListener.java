package ch.veltavan.ivy.designer.webeditor.editors.ge.support.visualization;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 * Mouse move listener to handle mouse move event for {@link ContainerVisualizationSupporter}.
 *
 */
class VisualizationMouseMoveListener implements Listener
{
  private final ContainerVisualizationSupporter supporter;
  
  VisualizationMouseMoveListener(ContainerVisualizationSupporter supporter)
  {
    this.supporter = supporter;
  }
  
  @Override
  public void handleEvent(Event event)
  {
    // Every move restarts the hover delay, so expansion follows only once the pointer rests.
    supporter.mouseMoved(event);
  }

}
