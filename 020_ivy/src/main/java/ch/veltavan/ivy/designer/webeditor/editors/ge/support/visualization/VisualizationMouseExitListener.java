package ch.veltavan.ivy.designer.webeditor.editors.ge.support.visualization;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 * Mouse exit listener to handle mouse exit event for {@link ContainerVisualizationSupporter}.
 *
 */
class VisualizationMouseExitListener implements Listener 
{
  private final ContainerVisualizationSupporter supporter;

  VisualizationMouseExitListener(ContainerVisualizationSupporter supporter)
  {
    this.supporter = supporter;
  }
  
  @Override
  public void handleEvent(Event event)
  {
    // Leaving the view removes all visualization and cancels any pending expansion.
    supporter.deactivate();
  }

}
