// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.client.datatype;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

import com.solvozo.base.shared.ErrorObject;

/** Shows an error by the error color as background and the error border; the former ones come back after. */
public class UIDefaultErrorManager extends UIAbstractErrorManager
{
  private static final String FORMER_BACKGROUND = "UIDefaultErrorManager.background";
  private static final String FORMER_BORDER = "UIDefaultErrorManager.border";

  private Color errorColor = new Color(255, 200, 200);
  private Border errorBorder = BorderFactory.createLineBorder(Color.red);

  public Color getErrorColor()
  {
    return errorColor;
  }

  public Border getErrorBorder()
  {
    return errorBorder;
  }

  @Override
  protected void visualizeError(JComponent component, ErrorObject error)
  {
    boolean marked = component.getClientProperty(FORMER_BACKGROUND) != null
            || component.getClientProperty(FORMER_BORDER) != null;
    if (error != null && !marked)
    {
      component.putClientProperty(FORMER_BACKGROUND, component.getBackground() == null ? Color.white
              : component.getBackground());
      component.putClientProperty(FORMER_BORDER, component.getBorder() == null ? BorderFactory.createEmptyBorder()
              : component.getBorder());
      if (errorColor != null)
      {
        component.setBackground(errorColor);
      }
      if (errorBorder != null)
      {
        component.setBorder(errorBorder);
      }
    }
    else if (error == null && marked)
    {
      component.setBackground((Color) component.getClientProperty(FORMER_BACKGROUND));
      component.setBorder((Border) component.getClientProperty(FORMER_BORDER));
      component.putClientProperty(FORMER_BACKGROUND, null);
      component.putClientProperty(FORMER_BORDER, null);
    }
    component.setToolTipText(error == null ? null : error.getCode());
  }
}
