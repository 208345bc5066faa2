package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class implements a property field which is based on a bean which provides
 * a get method for a specific property and a set method for sure property.
 * <p>
 * A bean property is defined like that
 * <br>
 * <pre>
 *  public class TestBean
 *  {
 *    public String getTestValue() {return null;}
 *    public void setTestValue(String v) {}
 *  }
 * </pre>
 * </p>
 */
public class BeanPropertyField extends IvyField
{
  private final IIvyMethod getMethod;
  private final IIvyMethod setMethod;
  private final String methodPropertyName;
  
  /**
   * Either accessor may be null for a read-only or write-only property; see hasGetMethod and
   * hasSetMethod.
   */
  public BeanPropertyField(IIvyClass<?> ownerType, String fieldName, String methodPropertyName, IIvyClass<?> type, IIvyMethod setMethod, IIvyMethod getMethod)
  {
    // A bean property carries an empty description.
    super(ownerType, fieldName, type, "");
    this.methodPropertyName = methodPropertyName;
    this.setMethod = setMethod;
    this.getMethod = getMethod;
  }

  @Override
  public Object get(Object target) throws IvyScriptException
  {
    // The getter is called with no arguments on the target.
    return getMethod.invoke(target, new Object[]{});
  };
  @Override
  public void set(Object target, Object value) throws IvyScriptException
  {   
    // The value is first cast into the property type so the setter receives a matching argument.
    setMethod.invoke(target, new Object[]{getType().castInto(value)});    
  };

  boolean hasGetMethod()
  {
    return getMethod != null;
  }

  boolean hasSetMethod()
  {
    return setMethod != null;
  }

  String getMethodPropertyName()
  {
    return this.methodPropertyName;
  }

  /**
   * Static only when both accessors are static.
   */
  @Override
  public boolean isStatic()
  {
    return getMethod.isStatic() && setMethod.isStatic();
  }

  public IIvyMethod  getGetMethod()
  {
    return getMethod;
  }

  public IIvyMethod  getSetMethod()
  {
    return setMethod;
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
    BeanPropertyField other = (BeanPropertyField) obj;
    // Two properties are equal only if their accessors and property name match in addition to the
    // IvyField state.
    return new EqualsBuilder()
            .append(this.getMethod, other.getMethod)
    .append(this.setMethod, other.setMethod)
            .append(this.methodPropertyName, other.methodPropertyName)
    .appendSuper(super.equals(obj))
    .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
    .append(this.getMethod)
    .append(this.setMethod)
    .append(this.methodPropertyName)
    .appendSuper(super.hashCode())
    .toHashCode();
  }
}
