/*
 * Exposes the entity manager of one persistence unit as a read-only ivyScript field, named after
 * the unit. Reading the field through a persistence context asks that context for the unit. Any
 * other target gets a new IvyEntityManager for the field's process model version.
 */
package ch.veltavan.ivy.process.data.persistence.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.IPersistenceContext;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.internal.IvyEntityManager;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyField;

import java.util.Objects;

/**
 * Read-only script field of a persistence context for one persistence unit; its value is the
 * entity manager of that unit.
 */
public class PersistenceIvyField extends IvyField
{
  private final IProcessModelVersion pmv;

  /**
   * @param serviceManager the manager whose service the entity manager of the unit uses
   */
  public PersistenceIvyField(IIvyClass<?> ownerType, String unitName, String description,
          IIvyClass<?> entityManagerType, IProcessModelVersion pmv, IProcessDataPersistenceServiceManager serviceManager)
  {
    super(ownerType, unitName, entityManagerType, description);
    this.pmv = pmv;
  }

  @Override
  public Object get(Object target) throws IvyScriptException
  {
    if (target instanceof IPersistenceContext context)
    {
      return context.get(getName());
    }
    // Also reached for a null target, since null is not an IPersistenceContext. Each such read
    // returns a new object.
    return new IvyEntityManager(getName(), pmv);
  }

  @Override
  public void set(Object target, Object value) throws IvyScriptException
  {
    // Every write is refused, whatever the target or value.
    throw new IvyScriptReadOnlyException(getName());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    // The process model version joins IvyField's equality, and hashCode includes it too, so fields
    // of the same unit in two versions are not equal.
    return Objects.equals(pmv, ((PersistenceIvyField) obj).pmv);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), pmv);
  }
}
