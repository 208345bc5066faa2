/*
 * Decides whether the debugger should pause before a script assigns a watched field on an instance
 * of a watched class. shouldBreak runs quick filters on the next instruction and the value stack,
 * returning null to let execution continue. It calls createContext only when the value really
 * changes, and that method returns a context exposing a debug tuple with the field name, the old
 * and new values, and the target. The owner class is looked up by name and cached in a field
 * shared by all calls.
 */
package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.impl.ControlInstructionSet;
import ch.veltavan.ivy.scripting.language.impl.NullWrapper;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.Objects;

public class SetFieldBreakStrategy extends AbstractIvyScriptBreakStrategy
{

  private final String className;
  private final String fieldName;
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
    ControlInstructionSet setInstr = (ControlInstructionSet)breakpointContext.nextInstruction;
    if (!setInstr.isField(fieldName))
    {
      return null;
    }
    // The target is on top of the value stack; a null or NullWrapper target has no field to watch.
    Object target = breakpointContext.valueStack.peek();
    if (target == null || target instanceof NullWrapper)
    {
      return null;
    }
    IIvyClass<?> ownerClass = getIvyClass(breakpointContext.classRepository);
    // isAssignableFrom lets instances of subclasses match too; an unresolved class never breaks.
    if (ownerClass == null || !ownerClass.getJavaClass().isAssignableFrom(target.getClass()))
    {
      return null;
    }
    // The new value lies just below the target, at index size-2.
    Object newValue = breakpointContext.valueStack.get(breakpointContext.valueStack.size() - 2);
    try
    {
      IIvyField changedField = ownerClass.getField(fieldName);
      Object oldValue = changedField.get(target);
      // Equal values, including null replacing null, are not reported.
      if (Objects.equals(newValue, oldValue))
      {
        return null;
      }
      return createContext(breakpointContext, target, ownerClass, changedField, newValue, oldValue);
    }
    catch (IvyScriptException ex)
    {
      // Checked failures are rethrown unchecked and tied to the current instruction.
      throw new IvyScriptRuntimeException(ex, breakpointContext.nextInstruction);
    }
  }

  private IIvyScriptContext createContext(IvyScriptBreakpointContext breakpointContext, Object target,
          IIvyClass<?> ownerClass, IIvyField changedField, Object newValue, Object oldValue)
  {
    try
    {
      // Both value slots use the field's declared type, and this uses the watched class rather
      // than the target's runtime class.
      var tupleType = MetaType.tupleOf(
              new MetaType[] { 
                      breakpointContext.classRepository.getStringClass().getMetaType(),
                      changedField.getType().getMetaType(),
                      changedField.getType().getMetaType(),
                      ownerClass.getMetaType() 
                      },
              new String[] { "fieldName", "oldValue", "newValue", "this" });
      IIvyClass<Tuple> debugContextIvyClass = breakpointContext.classRepository.getIvyClassForMetaType(tupleType);
      Tuple debugContextTuple = Tuple.createDefault(tupleType);
      debugContextTuple.set("fieldName", fieldName);
      debugContextTuple.set("oldValue", oldValue);
      debugContextTuple.set("newValue", newValue);
      debugContextTuple.set("this", target);
      IIvyScriptContext localContext = IvyScriptContextFactory
              .createIvyScriptContext(breakpointContext.currentContext);
      Variable tupleVariable = Variable.create("debug", debugContextIvyClass).toVariable();
      localContext.declareVariables(tupleVariable);
      localContext.setObject("debug", debugContextTuple);
      return localContext;
    }
    catch (Exception ex)
    {
      // Any failure while building the tuple or the context surfaces as IllegalStateException.
      throw new IllegalStateException("Could not create debug context", ex);
    }
  }
  
  /**
   * Caches only a non-null result, so a failed lookup is retried on the next call; the first class
   * found is reused whatever repository later calls pass.
   */
  private synchronized IIvyClass<?> getIvyClass(IIvyScriptClassRepository classRepository) {
    if (ivyClass == null) {
      ivyClass = classRepository.getIvyClassForName(className);
    }
    return ivyClass;
  }

}
