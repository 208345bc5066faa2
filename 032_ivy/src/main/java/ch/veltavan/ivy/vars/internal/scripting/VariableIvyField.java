package ch.veltavan.ivy.vars.internal.scripting;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyField;
import ch.veltavan.ivy.vars.Variables;

import java.util.Objects;

/**
 * Read-only script field for one variable of a process model version's application. The field
 * name is the variable name with dots replaced by underscores; the value is read from the
 * application on each access.
 */
public class VariableIvyField extends IvyField
{
  private final IProcessModelVersion pmv;

  public VariableIvyField(IIvyClass<?> ownerType, String fieldName, String description, IIvyClass<?> type, IProcessModelVersion pmv)
  {
    super(ownerType, fieldName, type, description);
    this.pmv = pmv;
  }

  @Override
  public Object get(Object target) throws IvyScriptException
  {
    // The target is ignored; the value comes from the version's application.
    Variables variables = Variables.of(pmv.getApplication());
    return variables.names().stream()
            .filter(name -> name.replace(".", "_").equals(getName()))
            .findFirst()
            .map(variables::get)
            .orElse("");
  }

  @Override
  public void set(Object target, Object value) throws IvyScriptException
  {
    throw new IvyScriptReadOnlyException(getName());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!super.equals(obj))
    {
      return false;
    }
    return Objects.equals(pmv, ((VariableIvyField) obj).pmv);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), pmv);
  }
}
