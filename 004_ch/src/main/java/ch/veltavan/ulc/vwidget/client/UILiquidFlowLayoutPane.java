/*
 * Adds two behaviours to the inherited flow-layout pane widget. An optional equal-width mode
 * stretches each child's preferred width to the panel width, both when the panel is resized and
 * when the mode is switched on. Adding or removing a child makes the panel's parent recompute its
 * preferred height from the tallest container among its own children. Both listeners are attached
 * to the panel returned by the superclass, and they read the shared fEqualWidth flag each time an
 * event fires.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIFlowLayoutPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

public class UILiquidFlowLayoutPane extends UIFlowLayoutPane
{
  private boolean fEqualWidth = false;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    final BasicFlowLayoutPane panel = (BasicFlowLayoutPane) super.createBasicObject(arguments);
    panel.addContainerListener(new FlowLayoutContainerListener(panel));
    panel.addComponentListener(new ComponentListener()
    {

      @Override
      public void componentShown(ComponentEvent e)
      {
      }

      @Override
      public void componentResized(ComponentEvent e) {
        // The flag is read when the event fires, so a later setEqualWidth call takes effect on the
        // next resize; the layout must be a FlowLayout or the cast fails.
        if (fEqualWidth)
        {
          for (Component comp : panel.getComponents())
          {
            if (comp.getPreferredSize() != null)
            {
              // For example, a panel width of 300 and an hgap of 5 give 300 - 10 - 1 = 289; the
              // child's preferred height is kept.
              int width = panel.getWidth() - 2 * ((FlowLayout)panel.getLayout()).getHgap()-1 ;
              comp.setPreferredSize(new Dimension(width, (int)comp.getPreferredSize().getHeight()));
            }
          }
          panel.revalidate();
        }
      }


      @Override
      public void componentMoved(ComponentEvent e) { }

      @Override
      public void componentHidden(ComponentEvent e) { }
    });
    return panel;
  }


  /**
   * Turning the mode off only clears the flag and leaves the widths already set; turning it on
   * applies them at once if the widget has been created.
   */
  public void setEqualWidth(boolean equalWidth) {
      fEqualWidth = equalWidth;
      if (fEqualWidth) {
          BasicFlowLayoutPane panel = (BasicFlowLayoutPane)getBasicObject();
          if(panel != null) {
              for (Component comp : panel.getComponents())
              {
                  if (comp.getPreferredSize() != null)
                  {
                      int width = panel.getWidth() - 2 * ((FlowLayout)panel.getLayout()).getHgap()-1 ;
                      comp.setPreferredSize(new Dimension(width, (int)comp.getPreferredSize().getHeight()));
                  }
              }
              panel.revalidate();
          }
      }
  }

  private final class FlowLayoutContainerListener implements ContainerListener
  {
    private final BasicFlowLayoutPane fPanel;

    private FlowLayoutContainerListener(BasicFlowLayoutPane panel)
    {
      fPanel = panel;
    }

    @Override
    public void componentRemoved(ContainerEvent e)
    { panelResize(e.getContainer().getParent()); }

    @Override
    public void componentAdded(ContainerEvent e)
    { panelResize(e.getContainer().getParent()); }

    /**
     * Takes the parent of the pane, not the pane itself, and measures every child of that parent
     * that is a Container, so sibling containers also count towards the height.
     */
    private void panelResize(Container container)
    {
      if (container == null) return;
      int height = 0;
      for (Component comp : container.getComponents())
      {
        if (comp instanceof Container)
        {
          Container innerContainer = (Container) comp;
          int temp = 0;
          for (Component subComp : innerContainer.getComponents())
          {
            if (subComp.getPreferredSize() != null)
            {
              // Each measured child adds its preferred height plus one vgap, and with equal width
              // on it is also stretched to its container's width minus twice the hgap minus one.
              temp += subComp.getPreferredSize().getHeight() + ((FlowLayout)fPanel.getLayout()).getVgap();
              if (fEqualWidth)
              {
              int width = comp.getWidth()  - 2*((FlowLayout)fPanel.getLayout()).getHgap()-1;
              subComp.setPreferredSize(new Dimension(width, (int)subComp.getPreferredSize().getHeight()));
            }
          }
          }
          // For example, children 20 and 30 high with a vgap of 5 give 25 + 35 + 5 + 2 = 67.
          temp += ((FlowLayout)fPanel.getLayout()).getVgap() + 2;
          if (temp > height)
          {
            height = temp;
          }
        }
      }

      // The width is set to 0, so only the height computed here is meaningful; with no container
      // children it becomes 0.
      container.setPreferredSize(new Dimension(0, height));
    }
  }

}
