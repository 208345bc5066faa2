/*
 * Swaps an icon label's image on mouse hover and forwards left-clicks to the server side. The
 * hover images are read from the label's client properties under the two keys below. A click on an
 * enabled label calls the stored method name on the text field's UI proxy with no arguments.
 */
package ch.veltavan.ulc.vwidget.client.common;

import ch.veltavan.ulc.vwidget.client.ScalableLabel;

import com.solvozo.base.client.UIIcon;
import com.solvozo.base.client.UIProxy;
import com.solvozo.base.client.UITextField;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;

public class IconMouseListener extends MouseAdapter
{
  /**
   * Client-property keys: the normal icon is stored when the label is set up, the mouse-over icon
   * only when one is assigned.
   */
  public static final String MOUSE_OVER_ICON = "MOUSE_OVER_ICON";
  public static final String NORMAL_ICON = "NORMAL_ICON";

  private String fServerInvokedMethod;

  private UIProxy fUIComponent;
  
  public IconMouseListener(UITextField uiTextField, String serverInvokedMethod)
  {
    fUIComponent = uiTextField;
    fServerInvokedMethod = serverInvokedMethod;
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    // The event source is cast to ScalableLabel, so this listener can only be attached to such
    // labels.
    ScalableLabel comp = (ScalableLabel) e.getSource();
    if (comp.isEnabled())
    {
      Icon mouseOverIcon = (Icon) comp.getClientProperty(NORMAL_ICON);
      comp.setIcon(mouseOverIcon);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    ScalableLabel comp = (ScalableLabel) e.getSource();
    if (comp.isEnabled())
    {
      UIIcon.BasicIcon mouseOverIcon = (UIIcon.BasicIcon) comp.getClientProperty(MOUSE_OVER_ICON);
      // Without a mouse-over icon the current icon stays as it is.
      if (mouseOverIcon != null)
      {
        comp.setIcon(mouseOverIcon);
      }
    }
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    //just react on left-clicks
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      Component comp = (Component) e.getSource();
      if (comp.isEnabled())
      {
        fUIComponent.invokeULC(1, fServerInvokedMethod, new Object[]{});
      }
    }
  }
}
