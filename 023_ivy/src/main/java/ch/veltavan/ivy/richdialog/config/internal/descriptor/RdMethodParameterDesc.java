package ch.veltavan.ivy.richdialog.config.internal.descriptor;

import ch.veltavan.ivy.richdialog.config.iface.IRdMethodParameterDesc;
import ch.veltavan.ivy.richdialog.config.internal.descriptor.model.MethodParameter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/** Read/Write description of a method parameter. */
class RdMethodParameterDesc extends RdInterfacePart implements IRdMethodParameterDesc
{
  /** Data of this parameter description. */
  private MethodParameter fData;

  /**
   * Creates a method parameter description for the specified method. Returns a read/write object if the
   * descriptor is not null and otherwise a read only object.
   * @param _descriptor Descriptor to acess and to change the descriptor (shared by all interface parts), can be null if a read only interface description is required.
   * @param _methodParam Parameter to create descriptor for, must not be null.
   * @return the method parameter description
   */
  public static IRdMethodParameterDesc create(IRichDialogDescriptorChanger _descriptor, MethodParameter _methodParam)
  {
    // With a null descriptor the result is read-only and its setters throw.
    return (_descriptor==null) ? new RdMethodParameterDesc(_methodParam) : new RdMethodParameterDesc(_descriptor, _methodParam);
  }

  /**
   * Constructor for a read only description.
   * @param _methodParam Parameter to create descriptor for, must not be null.
   */
  private RdMethodParameterDesc(MethodParameter _methodParam)
  {
    super(null);
    assert (_methodParam!=null) : "Parameter methodParam must not be null";
    fData = _methodParam;
  }

  /**
   * Constructor for a read/write description.
   * @param _descrChanger Descriptor to acess and to change the descriptor (shared by all interface parts), must not be null.
   * @param _methodParam Parameter to create descriptor for, must not be null.
   */
  private RdMethodParameterDesc(IRichDialogDescriptorChanger _descrChanger, MethodParameter _methodParam)
  {
    super(_descrChanger);
    assert (_descrChanger!=null) : "Parameter descrChanger must not be null for read/write instance";
    assert (_methodParam!=null) : "Parameter methodParam must not be null";
    fData = _methodParam;
  }

  @Override
  public boolean isNullPermitted()
  {
    return fData.isNullPermitted();
  }

  @Override
  public void setNullPermitted(boolean nullPermitted)
  {
    // Like the other setters, this fails on a read-only description before touching the data.
    assertWritable();
    fData.setNullPermitted(nullPermitted);
    setChanged(this);
  }

  @Override
  public String getType()
  {
    return fData.getParameterType();
  }

  @Override
  public void setType(String _type)
  {
    this.assertWritable();
    assert (_type!=null) : "Parameter type must not be null";
    fData.setParameterType(_type);
    this.setChanged(this);
  }

  @Override
  public String getDescription()
  {
    return fData.getDescription();
  }

  @Override
  public void setDescription(String _description)
  {
    this.assertWritable();
    assert (_description!=null) : "Parameter description must not be null";
    fData.setDescription(_description);
    this.setChanged(this);
  }

  @Override
  public String getName()
  {
    return fData.getName();
  }

  @Override
  public void setName(String _name)
  {
    this.assertWritable();
    assert (_name!=null) : "Parameter name must not be null";
    fData.setName(_name);
    this.setChanged(this);
  }

  @Override
  public boolean equals(Object _obj)
  {
    if (_obj==this)
    {
      return true;
    }
    else if (_obj instanceof RdMethodParameterDesc)
    {
      RdMethodParameterDesc other = ((RdMethodParameterDesc)_obj);
      // Only name and type count, so description and the null-permitted flag are ignored. Only
      // other RdMethodParameterDesc instances can be equal, and EqualsBuilder tolerates null names
      // and types.
      return new EqualsBuilder().append(this.fData.getName(), other.fData.getName()).append(this.fData.getParameterType(), other.fData.getParameterType()).isEquals();
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    // Uses the same two fields as equals so equal descriptions hash alike.
    return new HashCodeBuilder().append(fData.getName()).append(fData.getParameterType()).toHashCode();
  }

  @Override
  public String toString()
  {
    return getDisplayString();
  }

  @Override
  public String getDisplayString()
  {
    // A parameter named "count" of type "Integer" is shown as "count:Integer".
    return new StringBuilder().append(fData.getName()).append(":").append(fData.getParameterType()).toString();
  }

  /** @return data object of this description. */
  MethodParameter getData()
  {
    return fData;
  }

}
