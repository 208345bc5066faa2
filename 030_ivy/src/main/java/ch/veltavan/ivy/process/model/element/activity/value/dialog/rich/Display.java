/*
 * Value object grouping a dialog's target location, its window settings and its panel settings.
 * All three are required at construction. equals, hashCode and toString each cover all three
 * fields, so two displays are equal only when every part is equal.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.AnythingBasedValueObject;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class Display
{
  private final TargetLocation targetLocationConfig;
  private final AnythingBasedValueObject windowConfig;
  private final Panel panelConfig;

  /**
   * All null checks run before any field is assigned, so a Display with a missing part is never
   * created.
   */
  public Display(TargetLocation targetLocationConfig, AnythingBasedValueObject windowConfig, Panel panelConfig)
  {
    API.checkParameterNotNull(targetLocationConfig, "targetLocationConfig");
    API.checkParameterNotNull(windowConfig, "windowConfig");
    API.checkParameterNotNull(panelConfig, "panelConfig");
    this.targetLocationConfig = targetLocationConfig;
    this.windowConfig = windowConfig;
    this.panelConfig = panelConfig;
  }

  public TargetLocation getTargetLocation()
  {
    return targetLocationConfig;
  }

  public AnythingBasedValueObject getWindow()
  {
    return windowConfig;
  }

  public Panel getPanel()
  {
    return panelConfig;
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
    // Compares exact classes, so subclasses never compare equal to a plain Display.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    Display other = (Display) obj;
    return new EqualsBuilder()
            .append(targetLocationConfig, other.targetLocationConfig)
            .append(windowConfig, other.windowConfig)
            .append(panelConfig, other.panelConfig)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same fields, in the same order, that equals compares.
    return new HashCodeBuilder()
            .append(targetLocationConfig)
            .append(windowConfig)
            .append(panelConfig)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Builds text like "Display /targetLocationConfig=…, /windowConfig=…, /panelConfig=…", using
    // each part's own toString.
    return getClass().getSimpleName()
            + " /targetLocationConfig=" + targetLocationConfig
            + ", /windowConfig=" + windowConfig
            + ", /panelConfig=" + panelConfig;
  }
}
