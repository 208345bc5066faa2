/*
 * Immutable settings for starting an embedded rich dialog: the target field id, the start method,
 * the start parameter mapping code and the user context. The two-argument constructor fills the
 * last two with new default instances. Each set method returns a new config with one field swapped
 * and leaves the receiver unchanged. All four fields are non-null and all take part in equals and
 * hashCode.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog.rich;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.value.MappingCode;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EmbeddedRichDialogInitConfig
{
  private final TargetDialogFieldId targetDialogFieldId;
  private final EmbeddedStartMethod startMethod;
  private final MappingCode startParameter;
  private final UserContext userContext;

  /**
   * A target panel configuration and start method is always required.
   * @param targetDialogFieldId the target dialog field
   * @param startMethod the start method
   */
  public EmbeddedRichDialogInitConfig(TargetDialogFieldId targetDialogFieldId, EmbeddedStartMethod startMethod)
  {
    // Creates a new default MappingCode and UserContext on every call, so configs built this way
    // never share those objects.
    this(targetDialogFieldId, startMethod, new MappingCode(), new UserContext());
  }

  /**
   * All four arguments are checked for null before any field is set.
   */
  public EmbeddedRichDialogInitConfig(TargetDialogFieldId targetDialogFieldId, EmbeddedStartMethod startMethod, MappingCode startParameter, UserContext userContext)
  {
    API.checkParameterNotNull(targetDialogFieldId, "targetDialogFieldId");
    API.checkParameterNotNull(startMethod, "startMethod");
    API.checkParameterNotNull(startParameter, "startParameter");
    API.checkParameterNotNull(userContext, "userContext");
    this.targetDialogFieldId = targetDialogFieldId;
    this.startMethod = startMethod;
    this.startParameter = startParameter;
    this.userContext = userContext;
  }

  public TargetDialogFieldId getTargetDialogFieldId()
  {
    return targetDialogFieldId;
  }

  public EmbeddedStartMethod getStartMethod()
  {
    return startMethod;
  }

  public MappingCode getStartParameters()
  {
    return startParameter;
  }

  /**
   * Passing null fails the constructor's check rather than clearing the parameters; keep the
   * returned instance, since this one is not modified.
   */
  public EmbeddedRichDialogInitConfig setStartParameters(MappingCode newStartParams)
  {
    return new EmbeddedRichDialogInitConfig(targetDialogFieldId, startMethod, newStartParams, userContext);
  }

  public UserContext getUserContext()
  {
    return userContext;
  }

  /**
   * Like setStartParameters, this returns a copy; a null context is rejected by the constructor.
   */
  public EmbeddedRichDialogInitConfig setUserContext(UserContext newContext)
  {
    return new EmbeddedRichDialogInitConfig(targetDialogFieldId, startMethod, startParameter, newContext);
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
    // Compares exact classes, so only instances of the same class can be equal.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    EmbeddedRichDialogInitConfig other = (EmbeddedRichDialogInitConfig) obj;
    return new EqualsBuilder()
            .append(targetDialogFieldId, other.targetDialogFieldId)
            .append(startMethod, other.startMethod)
            .append(startParameter, other.startParameter)
            .append(userContext, other.userContext)
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Seeds the builder with odd numbers 3 and 17 and appends fields in the same order as equals,
    // so equal configs hash alike.
    return new HashCodeBuilder(3, 17)
            .append(targetDialogFieldId)
            .append(startMethod)
            .append(startParameter)
            .append(userContext)
            .toHashCode();
  }
}
