/*
 * Breaks before a set instruction that assigns a named field on an object of a named class or a
 * subclass, and only when the value really changes. The class name is resolved through the class
 * repository and cached. On a hit it returns a child context holding one variable, "debug", a
 * tuple with the field name, old value, new value and target object.
 */
package ch.veltavan.ivy.scripting.internal.breakpoint;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.ControlInstructionSet;
import ch.veltavan.ivy.scripting.internal.language.NullWrapper;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Objects;

public class SetFieldBreakStrategy extends AbstractIvyScriptBreakStrategy
{
  private final String className;
  private final String fieldName;
  /**
   * Resolved lazily by getIvyClass, since the constructor has no class repository.
   */
  private IIvyClass<?> ivyClass;

  public SetFieldBreakStrategy(String className, String fieldName)
  {
    this.className = className;
    this.fieldName = fieldName;
  }

  @Override
  public IIvyScriptContext shouldBreak(IvyScriptBreakpointContext breakpointContext) throws IvyScriptRuntimeException
  {
    if (!(breakpointContext.nextInstruction instanceof ControlInstructionSet))
    {
      return null;
    }

    ControlInstructionSet setInstr = (ControlInstructionSet) breakpointContext.nextInstruction;
    if (!setInstr.isField(fieldName))
    {
      return null;
    }

    // The object returned by peek is taken as the object whose field is set.
    Object target = breakpointContext.valueStack.peek();
    if (target == null || target instanceof NullWrapper)
    {
      return null;
    }

    IIvyClass<?> ownerClass = getIvyClass(breakpointContext.classRepository);
    if (!ownerClass.getJavaClass().isAssignableFrom(target.getClass()))
    {
      return null;
    }

    // The element at index size minus 2 is read as the value being assigned, which relies on at
    // least two values being on the stack.
    Object newValue = breakpointContext.valueStack.get(breakpointContext.valueStack.size() - 2);
    try
    {
      IIvyField changedField = ownerClass.getField(fieldName);
      Object oldValue = changedField.get(target);
      // Assigning the value the field already holds does not break: with the field at 5, setting 5
      // returns null while setting 6 breaks; two nulls also count as equal.
      if (Objects.equals(newValue, oldValue))
      {
        return null;
      }
      return createContext(breakpointContext, target, ownerClass, changedField, newValue, oldValue);
    }
    catch (IvyScriptException ex)
    {
      // Failures to look up or read the field become runtime errors tied to the instruction.
      throw new IvyScriptRuntimeException(ex, breakpointContext.nextInstruction);
    }
  }

  private IIvyScriptContext createContext(IvyScriptBreakpointContext breakpointContext, Object target,
          IIvyClass<?> ownerClass, IIvyField changedField, Object newValue, Object oldValue)
  {
    try
    {
      // Both value slots take the field's declared type, and "this" takes the owner class type,
      // not the target's runtime class.
      MetaType.MetaTypeTuple tupleType = MetaType.tupleOf(new MetaType[] {
              breakpointContext.classRepository.getStringClass().getMetaType(),
              changedField.getType().getMetaType(),
              changedField.getType().getMetaType(),
              ownerClass.getMetaType()
      }, new String[] {
              "fieldName",
              "oldValue",
              "newValue",
              "this"
      });

      IIvyClass<Tuple> debugContextIvyClass = breakpointContext.classRepository.getIvyClassForMetaType(tupleType);
      Tuple debugContextTuple = Tuple.createDefault(tupleType);
      debugContextTuple.set("fieldName", fieldName);
      debugContextTuple.set("oldValue", oldValue);
      debugContextTuple.set("newValue", newValue);
      debugContextTuple.set("this", target);

      IIvyScriptContext localContext = IvyScriptContextFactory.createIvyScriptContext(breakpointContext.currentContext);
      // One tuple variable keeps the four values together under a single name, visible at the
      // NOVICE level.
      Variable tupleVariable = Variable.create("debug", debugContextIvyClass).withVisibilityLevel(VisibilityLevel.NOVICE).toVariable();
      localContext.declareVariables(new Variable[] {tupleVariable});
      localContext.setObject("debug", debugContextTuple);

      return localContext;
    }
    catch (Exception ex)
    {
      // Unlike shouldBreak, any failure here is wrapped in an unchecked IllegalStateException
      // rather than an IvyScriptRuntimeException.
      throw new IllegalStateException("Could not create debug context", ex);
    }
  }

  /**
   * Synchronized so concurrent checks share one lookup; once non-null, the result is kept for the
   * life of the strategy.
   */
  private synchronized IIvyClass<?> getIvyClass(IIvyScriptClassRepository classRepository)
  {
    if (ivyClass == null)
    {
      ivyClass = classRepository.getIvyClassForName(className);
    }
    return ivyClass;
  }
}
