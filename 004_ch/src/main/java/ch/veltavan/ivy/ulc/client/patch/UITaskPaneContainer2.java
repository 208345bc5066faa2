package ch.veltavan.ivy.ulc.client.patch;

import ch.veltavan.ulc.vwidget.client.VTaskPaneContainer;

import com.valnevo.ulc.community.ulcswingx.client.UIXTaskPane;
import com.solvozo.base.client.UIContainer;

/**
 * Client half of a task pane container. Its basic Swing object is a VTaskPaneContainer.
 */
public class UITaskPaneContainer2 extends UIContainer
{

  /**
   * remoteParams are ignored, so the container is always created empty.
   */
  protected Object createBasicObject(Object[] remoteParams)
  {
    return new VTaskPaneContainer();
  }

  /**
   * Add a task pane
   * 
   * @param taskPane
   *          the task pane
   */
  public void addTaskPane(UIXTaskPane taskPane)
  {
    // Adds the task pane's basic Swing component, not the UIXTaskPane itself.
    getBasicTaskPaneContainer().add(taskPane.getBasicTaskPane());
  }

  /**
   * Remove a task pane
   * 
   * @param taskPane
   *          the task pane
   */
  public void removeTaskPane(UIXTaskPane taskPane)
  {
    getBasicTaskPaneContainer().remove(taskPane.getBasicTaskPane());
  }

  /**
   * Gets the basic task pane container
   * 
   * @return the basic task pane container
   */
  public VTaskPaneContainer getBasicTaskPaneContainer()
  {
    // The cast holds because createBasicObject always returns a VTaskPaneContainer.
    return (VTaskPaneContainer) getBasicObject();
  }
}
