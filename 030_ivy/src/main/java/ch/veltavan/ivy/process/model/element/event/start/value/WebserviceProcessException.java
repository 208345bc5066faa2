/*
 * Immutable value holding a webservice start's error settings: an activation flag, a condition
 * expression and a message expression. Each setter returns a new instance with one field replaced,
 * and the receiver is left unchanged. INACTIVE supplies a deactivated default with empty
 * expressions. equals, hashCode and toString all cover the same three fields.
 */
package ch.veltavan.ivy.process.model.element.event.start.value;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WebserviceProcessException
{
  /**
   * Shared default, deactivated, with both expressions empty. It can be shared because all fields
   * are final and no method reassigns them.
   */
  public static final WebserviceProcessException INACTIVE = new WebserviceProcessException(false, IvyScriptExpression.EMPTY, IvyScriptExpression.EMPTY);
  private final boolean isActivated;
  private final IvyScriptExpression condition;
  private final IvyScriptExpression message;

  /**
   * Neither expression may be null; use IvyScriptExpression.EMPTY to express "none".
   */
  public WebserviceProcessException(boolean isActivated, IvyScriptExpression condition, IvyScriptExpression message)
  {
    API.checkParameterNotNull(condition, "condition");
    API.checkParameterNotNull(message, "message");
    this.isActivated = isActivated;
    this.condition = condition;
    this.message = message;
  }

  public boolean isActivated()
  {
    return isActivated;
  }

  /**
   * Callers must keep the returned copy, because the instance this is called on keeps its old
   * flag.
   */
  public WebserviceProcessException setActivated(boolean active)
  {
    return new WebserviceProcessException(active, condition, message);
  }

  public IvyScriptExpression getCondition()
  {
    return condition;
  }

  public WebserviceProcessException setCondition(IvyScriptExpression condition)
  {
    return new WebserviceProcessException(isActivated, condition, message);
  }

  public IvyScriptExpression getMessage()
  {
    return message;
  }

  public WebserviceProcessException setMessage(IvyScriptExpression message)
  {
    return new WebserviceProcessException(isActivated, condition, message);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Compares exact classes, so an instance of a subclass is never equal to an instance of this
    // class.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    WebserviceProcessException other = (WebserviceProcessException) obj;
    return new EqualsBuilder()
            .append(this.isActivated, other.isActivated)
            .append(this.condition, other.condition)
            .append(this.message, other.message).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
      .append(this.isActivated)
      .append(this.condition)
      .append(this.message)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    // For INACTIVE, this gives "WebserviceProcessException /active=false /condition=..." followed
    // by the message, with both expressions rendered through their own toString.
    return getClass().getSimpleName() + " /active=" + this.isActivated + " /condition=" + this.condition + " /message=" + this.message;
  }
}
