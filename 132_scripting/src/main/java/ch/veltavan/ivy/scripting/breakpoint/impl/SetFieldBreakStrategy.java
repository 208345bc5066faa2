/*
 * Breaks before a set-field instruction on the field named fieldName, but only when two conditions
 * hold. The target must be an instance of the class named className, and the value being assigned
 * must differ from the field's current value. On a hit it returns a child context with one
 * variable, `debug`. It is a tuple holding the field name, the old and new values, and the target
 * as `this`. The class is resolved by name on first use and then cached.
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
  /**
   * While the repository returns null for className this stays null, so the lookup is repeated on
   * each matching set.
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
    if(breakpointContext.nextInstruction instanceof ControlInstructionSet)
    {
      ControlInstructionSet setInstr = (ControlInstructionSet)breakpointContext.nextInstruction;
      if(!setInstr.isField(fieldName))
      {
        return null;
      }
      // The object whose field is being set is on top of the value stack.
      Object target = breakpointContext.valueStack.peek();
      if(target == null || target instanceof NullWrapper)
      {
        return null;
      }
      
      IIvyClass<?> ownerClass = getIvyClass(breakpointContext.classRepository);
      if (ownerClass == null || !ownerClass.getJavaClass().isAssignableFrom(target.getClass()))
      {
        return null;
      }
      // the value to assign lies directly below the target object on the value stack
      Object newValue = breakpointContext.valueStack.get(breakpointContext.valueStack.size() - 2);
      try
      {
        IIvyField changedField = ownerClass.getField(fieldName);
        Object oldValue = changedField.get(target);
        // Setting a value equal to the current one does not break. For example, assigning 5 to a
        // field holding 5, or null to a null field, returns null.
        if (Objects.equals(newValue, oldValue))
        {
          return null;
        }
        return createContext(breakpointContext, target, ownerClass, changedField, newValue, oldValue);
      }
      catch (IvyScriptException ex)
      {
        // Failures from getField or reading the old value are rethrown unchecked and tied to the
        // instruction.
        throw new IvyScriptRuntimeException(ex, breakpointContext.nextInstruction);
      }
    }
    return null;
  }

  private IIvyScriptContext createContext(IvyScriptBreakpointContext breakpointContext,
          Object target, IIvyClass<?> ownerClass, IIvyField changedField, 
          Object newValue, Object oldValue)
  {
    try
    {
      // The four meta types line up by position with the four member names below. fieldName is a
      // string, oldValue and newValue share the field's declared type, and this has the owner
      // class type.
      MetaType[] memberTypes =
      {
        breakpointContext.classRepository.getStringClass().getMetaType(),
        changedField.getType().getMetaType(),
        changedField.getType().getMetaType(),
        ownerClass.getMetaType()
      };
      MetaType.MetaTypeTuple tupleType = MetaType.tupleOf(memberTypes, new String[]
      {
        "fieldName", "oldValue", "newValue", "this"
      });
  
      IIvyClass<Tuple> debugContextIvyClass = breakpointContext.classRepository
              .getIvyClassForMetaType(tupleType);
      // The tuple starts with default members and is then filled, so every named member is set
      // before the context sees it.
      Tuple debugContextTuple = Tuple.createDefault(tupleType);
      debugContextTuple.set("fieldName", fieldName);
      debugContextTuple.set("oldValue", oldValue);
      debugContextTuple.set("newValue", newValue);
      debugContextTuple.set("this", target);
        
      IIvyScriptContext localContext = IvyScriptContextFactory.createIvyScriptContext(breakpointContext.currentContext);
      Variable tupleVariable = Variable.create("debug", debugContextIvyClass).toVariable();
      localContext.declareVariables(new Variable[] {tupleVariable});
      localContext.setObject("debug", debugContextTuple);
      return localContext;
      
    }
    catch(Exception ex)
    {
      // Any failure while building the tuple or context surfaces as an IllegalStateException, not
      // an IvyScriptRuntimeException.
      throw new IllegalStateException("Could not create debug context", ex);
    }
  }

  /**
   * Synchronized so that concurrent script threads share one cached lookup. Once cached, the
   * repository passed by later calls is ignored.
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
