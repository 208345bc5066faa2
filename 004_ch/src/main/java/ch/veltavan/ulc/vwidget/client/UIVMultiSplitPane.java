package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.data.IVMultiSplitPaneData;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIContainer;

import java.awt.Point;

/**
 * Client half of the multi split pane of the widget library: its portlets stand in columns and can
 * be dragged by their title bars into another place; the server is told where a portlet was
 * dropped and how the columns changed.
 */
public class UIVMultiSplitPane extends UIContainer implements IVMultiSplitPaneData
{
  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    return new VMultiSplitPane(this);
  }

  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    new VMultiSplitPaneDropTargetListener().register(this);
  }

  public VMultiSplitPane getBasicMultiSplitPane()
  {
    return (VMultiSplitPane) getBasicObject();
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    getBasicMultiSplitPane().add(component.getBasicComponent(), constraints, index);
    getBasicMultiSplitPane().revalidate();
  }

  @Override
  protected void removeComponent(UIComponent component)
  {
    getBasicMultiSplitPane().remove(component.getBasicComponent());
    getBasicMultiSplitPane().revalidate();
  }

  /**
   * The portlet with the id was dropped at the location of the pane.
   */
  public void dropDone(Integer draggedId, Point location)
  {
    invokeULC("dropDone", new Object[] {draggedId, location.x, location.y});
  }
}
