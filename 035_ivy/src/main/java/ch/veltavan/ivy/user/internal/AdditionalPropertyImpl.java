/*
 * Wraps one stored name/value property of a user behind the public property interface. Reads go
 * straight to the stored object, and setting a value also notifies the owning user wrapper when
 * one was given.
 */
package ch.veltavan.ivy.user.internal;

import ch.veltavan.ivy.user.IAdditionalProperty;
import ch.veltavan.ivy.user.internal.model.AdditionalProperty;

public class AdditionalPropertyImpl implements IAdditionalProperty
{
  private final UserImpl user;
  private final AdditionalProperty data;

  AdditionalPropertyImpl(UserImpl user, AdditionalProperty data)
  {
    this.user = user;
    this.data = data;
  }

  @Override
  public String getName()
  {
    return data.getName();
  }

  @Override
  public String getValue()
  {
    return data.getValue();
  }

  @Override
  public void setValue(String newValue)
  {
    data.setValue(newValue);
    if(user != null)
    {
      user.userChanged();
    }
  }

  AdditionalProperty getData()
  {
    return data;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality is the reference identity of the wrapped object, and hashCode delegates to that
    // same object, so equal wrappers always hash alike.
    if (obj != null && obj instanceof AdditionalPropertyImpl &&
      ((AdditionalPropertyImpl)obj).getData() == getData())
    {
      return true;
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return getData().hashCode();
  }
  
}
