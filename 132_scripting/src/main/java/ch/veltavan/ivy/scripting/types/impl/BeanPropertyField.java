package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.util.ITaggedObject;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A virtual field of a Java class
 */
public class BeanPropertyField extends IvyField implements ITaggedObject
{
  private final Set<String> tags = new LinkedHashSet<>();
  private final IIvyMethod getMethod;
  private final IIvyMethod setMethod;
  private final String methodPropertyName;
  
  /**
   * Creates a new virtual field
   * @param ownerType owning type of this field
   * @param fieldName name of this vfield
   * @param _methodPropertyName name of this field
   * @param _type type of this field
   * @param _setMethod set method orientated at the java bean naming conventions
   * @param _getMethod get method orientated at the java bean naming conventions
   */
  public BeanPropertyField(IIvyClass<?> ownerType, String fieldName, String _methodPropertyName, IIvyClass<?> _type, IIvyMethod _setMethod, IIvyMethod _getMethod)
  {
    // The result is the same whichever accessor is passed first, so the argument order here does
    // not change it.
    super(ownerType, fieldName, _type, copyVisibility(_setMethod, _getMethod), null);
    methodPropertyName = _methodPropertyName;
    setMethod = _setMethod;
    getMethod = _getMethod; 
  }

  /**
   * At the moment virtual fields uses directly the restricted scripting API to invoke their getter/setter methods.
   * @see ch.veltavan.ivy.scripting.types.IIvyField#get(java.lang.Object)
   */
  @Override
  public Object get(Object target) throws IvyScriptException
  {
    // Getters take no arguments, so an empty array is passed.
    return getMethod.invoke(target, new Object[] {});
  }
  
  /**
   * At the moment virtual fields uses directly the restricted scripting API to invoke their getter/setter methods.
   * @see ch.veltavan.ivy.scripting.types.IIvyField#set(java.lang.Object, java.lang.Object)
   */
  @Override
  public void set(Object target, Object value) throws IvyScriptException
  {
    // The value is converted to the property type before it reaches the setter, which receives
    // exactly one argument.
    setMethod.invoke(target, new Object[] {getType().castInto(value)});
  }
  
  boolean hasGetMethod()
  {
    if (getMethod != null)
    {
      return true;
    }
    return false;
  }
  
  boolean hasSetMethod()
  {
    if (setMethod != null)
    {
      return true;
    }
    return false;
  }

  String getMethodPropertyName()
  {
    return methodPropertyName;
  }

  /**
   * At least one accessor must be present, but this is enforced only when assertions are enabled.
   * With both present, the lower ordinal wins: EXPERT (2) and NOVICE (4) give EXPERT. If both
   * levels are null, null is returned.
   */
  private static VisibilityLevel copyVisibility(IIvyMethod getMethod, IIvyMethod setMethod)
  {
    assert getMethod != null || setMethod != null : "Either set or get method must be defined";
    
    VisibilityLevel getVisibilityLevel = null;
    VisibilityLevel setVisibilityLevel = null;
    
    if (getMethod != null)
    {
      getVisibilityLevel = getMethod.getVisibilityLevel();      
    }
    if (setMethod != null)
    {
      setVisibilityLevel = setMethod.getVisibilityLevel();
    }
    
    if (getVisibilityLevel == null)
    {
      return setVisibilityLevel;
    }
    else if (setVisibilityLevel == null)
    {
      return getVisibilityLevel;
    }
    else
    {
      //take minimum of both levels
      return getVisibilityLevel.ordinal() < setVisibilityLevel.ordinal() ? getVisibilityLevel : setVisibilityLevel;
    }
  }
  
  @Override
  public boolean isStatic()
  {
    // The property counts as static only when both accessors are static.
    if (getMethod.isStatic() && setMethod.isStatic())
    {
      return true;
    }
    return false;
  }

  public IIvyMethod getGetMethod()
  {
    return getMethod;
  }

  public IIvyMethod getSetMethod()
  {
    return setMethod;
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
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

    // Besides the base field data, equality requires the same accessors and the same property
    // name.
    return new EqualsBuilder().append(getMethod, other.getMethod).append(setMethod, other.setMethod).append(methodPropertyName, other.methodPropertyName)
            .appendSuper(super.equals(obj)).isEquals();
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal fields hash equally.
    return new HashCodeBuilder().append(getMethod).append(setMethod).append(methodPropertyName).appendSuper(super.hashCode()).toHashCode();
  }

  /**
   * Tags this field, e.g. as a property of a framework component.
   * @param tag to add
   */
  public void addTag(String tag)
  {
    tags.add(tag);
  }

  @Override
  public Set<String> getTags()
  {
    return tags;
  }

  @Override
  public boolean hasTag(String tag)
  {
    return tags.contains(tag);
  }

  @Override
  public boolean isTagged()
  {
    return !tags.isEmpty();
  }
}
