/*
 * Mandatory highlighting that paints the style's highlight color and shows the manager's current
 * error message as tool tip, then undoes both on restore.
 */
package ch.veltavan.ivy.ulc.client.validation;

import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.UIMandatoryInputBackgroundColorStyle;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class UIYMandatoryInputBackgroundColorStyle extends UIMandatoryInputBackgroundColorStyle
{
  private UIYMandatoryManager fManager;

  public UIYMandatoryInputBackgroundColorStyle(UIYMandatoryManager manager)
  {
    fManager = manager;
  }
  
  @Override
  public Color getHighLightColor()
  {
    return super.getHighLightColor();
  }

  protected void setHighlightOnComponent(Component aComponent)
  {
    // Check boxes keep their background but still get the tool tip.
    if (isBackgroundHighlightingAllowed(aComponent))
    {
      ValidationUtils.decorateBackground((JComponent) aComponent, getHighLightColor());
    }
    // Read on each highlight, so the tool tip follows whatever error the manager holds at that
    // moment; with none, the tool tip is left untouched.
    IvyErrorObject ivyError = fManager.getIvyErrorObject();
    if (ivyError != null)
    {
      ValidationUtils.decorateToolTip((JComponent) aComponent, ivyError.getMessage());
    }
  }

  protected void restoreBackgroundOnComponent(Component aComponent)
  {
    if (isBackgroundHighlightingAllowed(aComponent))
    {
      ValidationUtils.restoreBackground((JComponent) aComponent);
    }

    // Restored for every component, check boxes included.
    ValidationUtils.restoreToolTip((JComponent) aComponent);
  }

  /**
   * @ulc.ignore
   */
  private boolean isBackgroundHighlightingAllowed(Component aComponent)
  {
    // check boxes keep their background
    return !(aComponent instanceof JCheckBox);
  }
}
