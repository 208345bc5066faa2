/*
 * Value object for a dialog panel: a name and an icon held as macro expressions, plus a raw
 * parameter string. All three are required non-null. equals, hashCode and toString cover all three
 * fields.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class Panel
{
  private final MacroExpression panelName;
  private final MacroExpression panelIcon;
  private final String panelParams;

  public Panel(MacroExpression panelName, MacroExpression panelIcon, String panelParams)
  {
    API.checkParameterNotNull(panelName, "panelName");
    API.checkParameterNotNull(panelIcon, "panelIcon");
    // Only null is rejected; an empty params string is accepted.
    API.checkParameterNotNull(panelParams, "panelParams");
    this.panelName = panelName;
    this.panelIcon = panelIcon;
    this.panelParams = panelParams;
  }

  public MacroExpression getPanelName()
  {
    return panelName;
  }

  public MacroExpression getPanelIcon()
  {
    return panelIcon;
  }

  public String getPanelParams()
  {
    return panelParams;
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
    // Compares exact classes, so a subclass instance never equals a plain Panel.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    Panel other = (Panel) obj;
    return new EqualsBuilder()
            .append(panelName, other.panelName)
            .append(panelIcon, other.panelIcon)
            .append(panelParams, other.panelParams)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same fields, in the same order, that equals compares.
    return new HashCodeBuilder()
            .append(panelName)
            .append(panelIcon)
            .append(panelParams)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // Builds text like "Panel /panelName=…, /panelIcon=…, /panelParams=…".
    return getClass().getSimpleName()
            + " /panelName=" + panelName
            + ", /panelIcon=" + panelIcon
            + ", /panelParams=" + panelParams;
  }
}
