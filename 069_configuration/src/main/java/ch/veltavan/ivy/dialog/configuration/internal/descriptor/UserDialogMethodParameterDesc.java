/*
 * Wraps a MethodParameter data object as a parameter description, reading name, type and
 * description from it and writing name and type back to it. create chooses the constructor, and
 * both constructors hand the superclass whatever changer the caller gave. Each setter calls the
 * inherited assertWritable before it writes and setChanged after the write. Equality, hashing and
 * the display text are built from the parameter's name and type only.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementation of the IUdMethodParameterDesc interface.
 */
class UserDialogMethodParameterDesc extends UserDialogInterfacePart
  implements IUdMethodParameterDesc
{
  
  private final MethodParameter data;

/**
 * A null changer selects the one-argument constructor, which passes null to the superclass itself,
 * so both branches give the superclass the caller's value.
 */
public static IUdMethodParameterDesc create(IDialogDescriptorChanger descrChanger, 
          MethodParameter methodParam)
  {
    return descrChanger == null ? 
        new UserDialogMethodParameterDesc(methodParam) : 
        new UserDialogMethodParameterDesc(descrChanger, methodParam);
  }

  private UserDialogMethodParameterDesc(MethodParameter methodParam)
  {
    super(null);
    this.data = methodParam;
  }
  
  private UserDialogMethodParameterDesc(IDialogDescriptorChanger descrChanger, 
          MethodParameter methodParam)
  {
    super(descrChanger);
    this.data = methodParam;
  }
  
  @Override
  public String getType()
  {
    return this.data.getParameterType();
  }

  @Override
  public void setType(String type)
  {
    // The writable check comes before the write, and the change is reported only after the new
    // type has been stored.
    assertWritable();
    this.data.setParameterType(type);
    setChanged(this);
  }

  @Override
  public String getName()
  {
    return this.data.getName();
  }
  
  @Override
  public void setName(String name)
  {
    assertWritable();
    this.data.setName(name);
    setChanged(this);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    // Only name and parameter type are compared, so two parameters that differ only in description
    // are equal. hashCode uses the same two fields to stay consistent with this.
    if (obj instanceof UserDialogMethodParameterDesc) {
      UserDialogMethodParameterDesc other = 
              (UserDialogMethodParameterDesc)obj;
      return new EqualsBuilder().append(this.data.getName(), other.data.getName()).
              append(this.data.getParameterType(), other.data.getParameterType()).
              isEquals();
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.data.getName()).
            append(this.data.getParameterType()).
            toHashCode();
  }
  
  @Override
  public String toString()
  {
    return getDisplayString();
  }

  @Override
  public String getDisplayString()
  {
    // For example, name "count" and type "Integer" give "count:Integer". A null part appears as
    // "null" through string concatenation.
    return this.data.getName()+":"+this.data.getParameterType();
  }
  
  @Override
  public String getDescription() 
  {
    return this.data.getDescription();
  }
  
  /**
   * Package-level access to the wrapped object; writes made through it skip assertWritable and
   * setChanged.
   */
  MethodParameter getData() 
  {
    return data;
  }
}
