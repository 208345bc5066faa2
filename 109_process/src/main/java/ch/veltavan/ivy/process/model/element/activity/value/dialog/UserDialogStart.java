/*
 * Immutable pairing of a user dialog id with a reference to the start method invoked on it. Both
 * parts are required, setters return new instances, and equality, hashing and the printed form all
 * use both.
 */
package ch.veltavan.ivy.process.model.element.activity.value.dialog;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserDialogStart
{
  /**
   * Empty id with an empty method reference; toString then prints only the method part.
   */
  public static final UserDialogStart EMPTY = new UserDialogStart(
          UserDialogId.EMPTY, CallSignatureRef.EMPTY);

  private final UserDialogId id;
  private final CallSignatureRef startMethod;

  public UserDialogStart(UserDialogId id, CallSignatureRef startMethod)
  {
    API.checkParameterNotNull(id, "id");
    API.checkParameterNotNull(startMethod, "startMethod");
    this.id = id;
    this.startMethod = startMethod;
  }

  /**
   * References the name and input types of the given start signature.
   */
  public UserDialogStart(UserDialogId id, CallSignature startMethod)
  {
    // Builds the reference from the signature's name and then sets its input parameters, so only
    // those two parts of the signature are kept.
    this(id, new CallSignatureRef(startMethod.getName()).setInputVars(startMethod.getInputParameters()));
  }

  public UserDialogId getId()
  {
    return id;
  }

  public UserDialogStart setId(UserDialogId newId)
  {
    return new UserDialogStart(newId, startMethod);
  }

  public CallSignatureRef getStartMethod()
  {
    return startMethod;
  }

  public UserDialogStart setStartMethod(CallSignatureRef newMethod)
  {
    return new UserDialogStart(id, newMethod);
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
    if (getClass() != obj.getClass())
    {
      return false;
    }
    UserDialogStart other = (UserDialogStart) obj;
    return new EqualsBuilder().
            append(id, other.id).
            append(startMethod, other.startMethod).
            isEquals();
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two fields that equals compares, so equal instances get the same hash.
    return new HashCodeBuilder().append(id).append(startMethod).toHashCode();
  }

  @Override
  public String toString()
  {
    // Leaves the id out when it is empty; otherwise prints "id:method", e.g. "a.b.Form:" followed
    // by the method reference's own text.
    if (id.equals(UserDialogId.EMPTY))
    {
      return startMethod.toString();
    }
    return id.toString() + ":" + startMethod.toString();
  }
}
