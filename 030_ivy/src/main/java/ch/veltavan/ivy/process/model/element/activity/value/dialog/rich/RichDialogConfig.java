/*
 * Settings for opening a rich dialog: an async flag, a user context and the display settings. The
 * context and display must be non-null, while the flag is a primitive and needs no check. All
 * three take part in equals, hashCode and toString.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class RichDialogConfig
{
  private final boolean isAsync;
  private final UserContext userContext;
  private final Display displayConfig;

  public RichDialogConfig(boolean isAsync, UserContext userContext, Display displayConfig)
  {
    API.checkParameterNotNull(userContext, "userContext");
    API.checkParameterNotNull(displayConfig, "displayConfig");
    this.isAsync = isAsync;
    this.userContext = userContext;
    this.displayConfig = displayConfig;
  }
  
  public boolean isAsync()
  {
    return isAsync;
  }

  public UserContext getUserContext()
  {
    return userContext;
  }

  public Display getDisplay()
  {
    return displayConfig;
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
    if (obj.getClass() != getClass())
    {
      return false;
    }
    RichDialogConfig other = (RichDialogConfig) obj;
    // The boolean is compared along with the objects, so configs that differ only in isAsync are
    // unequal.
    return new EqualsBuilder()
            .append(isAsync, other.isAsync)
            .append(userContext, other.userContext)
            .append(displayConfig, other.displayConfig)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Appends the same fields, in the same order, as equals, so equal configs hash alike.
    return new HashCodeBuilder()
            .append(isAsync)
            .append(userContext)
            .append(displayConfig)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName()
            + " /isAsync=" + isAsync
            + ", /userContext=" + userContext
            + ", /displayConfig=" + displayConfig;
  }
}
