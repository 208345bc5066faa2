/*
 * Turns the stored target window and display texts into a TargetLocation, using NEW and TOP when a
 * value is null, empty or whitespace only.
 */
package ch.veltavan.ivy.process.acl.element.activity.value.dialog.rich;

import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetDisplay;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetLocation;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.rich.TargetWindow;

import org.apache.commons.lang3.StringUtils;

public class TargetLocationConfigConverter
{

  private String targetWindow;
  private String targetDisplay;

  public TargetLocationConfigConverter(String targetWindow, String targetDisplay)
  {
    this.targetWindow = targetWindow;
    this.targetDisplay = targetDisplay;
  }
  
  public TargetLocation convert()
  {
    // The default is written back into the field and not into a local variable, so the first
    // convert changes the converter and later calls see the filled value.
    if (StringUtils.isBlank(targetWindow))
    {
      targetWindow = "NEW";
    }
    if (StringUtils.isBlank(targetDisplay))
    {
      targetDisplay = "TOP";
    }
    
    return new TargetLocation(new TargetWindow(targetWindow), new TargetDisplay(targetDisplay));
  }
}
