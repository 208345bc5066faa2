/*
 * Pairs a target window with a target display, both required non-null. equals, hashCode and
 * toString all cover both parts.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TargetLocation
{
  private final TargetWindow targetWindow;
  private final TargetDisplay targetDisplay;

  public TargetLocation(TargetWindow targetWindow, TargetDisplay targetDisplay)
  {
    // Both checks run before either field is set, so a location is never built with a missing
    // part.
    API.checkParameterNotNull(targetWindow, "targetWindow");
    API.checkParameterNotNull(targetDisplay, "targetDisplay");
    this.targetWindow = targetWindow;
    this.targetDisplay = targetDisplay;
  }

  public TargetWindow getWindow()
  {
    return targetWindow;
  }

  public TargetDisplay getDisplay()
  {
    return targetDisplay;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Compares exact classes, so only instances of the same class can be equal.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    TargetLocation other = (TargetLocation) obj;
    return new EqualsBuilder()
            .append(targetWindow, other.targetWindow)
            .append(targetDisplay, other.targetDisplay)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two fields, in the same order, that equals compares.
    return new HashCodeBuilder()
            .append(targetWindow)
            .append(targetDisplay)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Builds text like "TargetLocation /targetWindow=…, /targetDisplay=…".
    return getClass().getSimpleName()
            + " /targetWindow=" + targetWindow
            + ", /targetDisplay=" + targetDisplay;
  }
}
