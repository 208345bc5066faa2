/*
 * Pairs a UserDialogId with the CallSignature of the start method used to open that dialog. The
 * constructor requires both parts, and each set method returns a new instance that copies the
 * other part, leaving the receiver unchanged. equals and hashCode use both parts.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Contains all attributes that are used to start up a {@link UserDialog}.<br/>
 * Scripted attributes represented by a {@link ScriptedUserDialogId}.
 */
public class UserDialogStart
{
  private final UserDialogId id;
  private final CallSignature startMethod;

  public UserDialogStart(UserDialogId id, CallSignature startMethod)
  {
    // The checks run before assignment, and setId and setStartMethod go through this constructor,
    // so they repeat the same checks.
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(startMethod, "startMethod");
    
    this.id = id;
    this.startMethod = startMethod;
  }

  public UserDialogId getId()
  {
    return this.id;
  }

  public UserDialogStart setId(UserDialogId newId)
  {
    return new UserDialogStart(newId, this.startMethod);
  }

  public CallSignature getStartMethod()
  {
    return this.startMethod;
  }

  public UserDialogStart setStartMethod(CallSignature newMethod)
  {
    return new UserDialogStart(this.id, newMethod);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requiring the exact same class means a subclass instance never equals a plain
    // UserDialogStart.
    if (getClass() != obj.getClass())
      return false;
    UserDialogStart other = (UserDialogStart) obj;
    return new EqualsBuilder()
        .append(this.id, other.id)
        .append(this.startMethod, other.startMethod)
        .isEquals();
  }

  @Override
  public int hashCode()
  {
	return new HashCodeBuilder()
      .append(this.id)
      .append(this.startMethod)
      .toHashCode();
  }

  @Override
  public String toString()
  {
    // For the empty dialog id only the start method is printed. Otherwise the text is
    // 'id:startMethod', joined by a colon.
    if (this.id.equals(UserDialogId.EMPTY))
    {
      return this.startMethod.toString();
    }
    return new StringBuilder(this.id.toString()).append(":").append(this.startMethod.toString()).toString();
  }
}
