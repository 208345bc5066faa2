/*
 * A read-only IvyScript field standing for one global variable: each read looks up the value by
 * name through the process model version's application, and each write is rejected. Equality adds
 * the process model version to the superclass comparison, so otherwise equal fields of different
 * versions differ.
 */
package ch.veltavan.ivy.globalvars.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyField;
import ch.veltavan.log.Logger;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GlobalVariableIvyField extends IvyField
{
  private static final Logger LOGGER = Logger.getClassLogger(GlobalVariableIvyField.class);

  private IProcessModelVersion fPmv;
  
  public GlobalVariableIvyField(IIvyClass<?> ownerType, String varName, String varDescr, IIvyClass<?> ivyGlobalVariableClass, IProcessModelVersion pmv)
  {
    super(ownerType, varName, ivyGlobalVariableClass, VisibilityLevel.NOVICE, varDescr);
    fPmv = pmv;
  }
  
  @Override
  public Object get(Object target) throws IvyScriptException
  {
    try
    {
      // The target object is ignored; the value is looked up on every call and nothing is cached
      // in this field.
      String value = fPmv.getApplication().findGlobalVariable(getName()).getValue();
      return value;
    }
    catch (PersistencyException ex)
    {
      // Only PersistencyException is absorbed here, and the script then sees "" instead of a
      // failure.
      LOGGER.warn("Global variable {0} could not be accessed (returning empty string).", ex, getName());
      return "";
    }
  }
  
  @Override
  public void set(Object target, Object value) throws IvyScriptException
  {
    throw new IvyScriptReadOnlyException(getName());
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
    // The classes must match exactly, so a subclass instance is never equal to this one, even with
    // the same version.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    GlobalVariableIvyField other = (GlobalVariableIvyField) obj;
    return new EqualsBuilder()
    .append(fPmv, other.fPmv)
    .appendSuper(super.equals(obj))
    .isEquals();
  }

  @Override
  public int hashCode()
  {
    // Combines the same parts as equals, so equal fields get equal hashes.
    return new HashCodeBuilder()
    .appendSuper(super.hashCode())
    .append(fPmv)
    .toHashCode();
  }
}
