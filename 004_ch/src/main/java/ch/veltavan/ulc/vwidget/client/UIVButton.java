/*
 * Client side of a button whose widget is a VBadge. The creation arguments carry the badge flag,
 * an integer and an optional icon, and postInitializeState applies the stored flag to the widget
 * again once initialisation has finished.
 */
package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIButton;
import com.solvozo.base.client.UIIcon;

import javax.swing.ImageIcon;

public class UIVButton  extends UIButton
{
  private boolean showBadge = false;

  @Override
  protected Object createBasicObject(Object[] arguments)
  {
    super.createBasicObject(arguments);
    // Arguments are positional: index 0 must be a non-null Boolean, index 1 an Integer, index 2 a
    // UIIcon or null.
    showBadge = (Boolean) arguments[0];

    ImageIcon icon = null;
    if (arguments[2] != null)
    {
      icon = new ImageIcon(((UIIcon) arguments[2]).getBasicIcon().getImage());
    }
    return new VBadge(this, showBadge, (Integer) arguments[1], icon);
  }

  public void setIcon(UIIcon icon)
  {
    UIIcon.BasicIcon basicIcon = null;
    if (icon != null)
    {
      basicIcon = icon.getBasicIcon();
    }

    // A null icon is passed on as null.
    getBasicXBadge().setIcon(basicIcon);
  }
  private VBadge getBasicXBadge()
  {
    return (VBadge) getBasicObject();
  }


  @Override
  protected void postInitializeState()
  {
    super.postInitializeState();
    getBasicXBadge().setShowBadge(showBadge);
  }




}
