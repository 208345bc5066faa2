package ch.veltavan.ivy.ulc.client;

import com.solvozo.base.client.UIComponent;
import com.solvozo.base.client.UIContainer;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BoxLayout;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * Client half of a collapsible pane of a rich dialog (server: ULCYCollapsiblePane): a Swing
 * collapsible pane whose content pane holds the components. The server gives the orientation, the
 * collapsed state and optionally a container that lays out the content.
 */
public class UIYCollapsiblePane2 extends UIContainer
{
  private UIContainer fLayoutContainer;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    JXCollapsiblePane pane = new JXCollapsiblePane();
    pane.getContentPane().setLayout(new BoxLayout(pane.getContentPane(), BoxLayout.Y_AXIS));
    return pane;
  }

  public JXCollapsiblePane getBasicCollapsiblePane()
  {
    return (JXCollapsiblePane) getBasicObject();
  }

  /**
   * @param orientation 1 to collapse from bottom to top, 0 from right to left
   */
  public void setOrientation(int orientation)
  {
    getBasicCollapsiblePane().setDirection(orientation == 0 ? JXCollapsiblePane.Direction.LEFT : JXCollapsiblePane.Direction.UP);
  }

  public void setCollapsed(boolean collapsed)
  {
    getBasicCollapsiblePane().setCollapsed(collapsed);
  }

  /**
   * The container lays out the content: it fills the content pane and gets the components.
   */
  public void setLayoutContainer(UIContainer layoutContainer)
  {
    fLayoutContainer = layoutContainer;
    Container contentPane = getBasicCollapsiblePane().getContentPane();
    contentPane.removeAll();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(layoutContainer.getBasicComponent(), BorderLayout.CENTER);
    getBasicCollapsiblePane().revalidate();
  }

  @Override
  protected void addComponent(UIComponent component, Object constraints, int index)
  {
    Container target = fLayoutContainer != null ? (Container) fLayoutContainer.getBasicComponent()
            : getBasicCollapsiblePane().getContentPane();
    target.add(component.getBasicComponent(), constraints, index);
    getBasicCollapsiblePane().revalidate();
  }

  @Override
  protected void removeComponent(UIComponent component)
  {
    Container target = fLayoutContainer != null ? (Container) fLayoutContainer.getBasicComponent()
            : getBasicCollapsiblePane().getContentPane();
    target.remove(component.getBasicComponent());
    getBasicCollapsiblePane().revalidate();
  }
}
