package ch.veltavan.ivy.scripting.types.classmembers;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.types.IStaticClassMember;

/**
 * A member field of an {@link IIvyClass}
 * <p>
 * A member field represents a member variable declared within a {@link IIvyClass}.
 * </P>
 * 
 * @see IVariable
 */
public interface IIvyField extends IVariable, IStaticClassMember
{  
  /**
   * Gets the value of this field in the given object. When the field is declared in the context 
   * of the declaring class the get method is accepted. When the field is not-accessible the value
   * cannot be retrieved it throws a {@link IvyScriptException}.
   * <p>
   * The accessibility is determined by the same rules than in java. This means that only classes
   * which are declared in the same package are accessible or the field is public (see 
   * {@link java.lang.reflect.Field#get(Object)}).
   * </p>
   *  
   * @param target the target where the field is declared
   * @return the value of the field
   * @throws IvyScriptException
   */
  Object get(Object target) throws IvyScriptException;
  
  /**
   * Sets the value for this field in the given object. When the field is declared in the context 
   * of the declaring class and the given object has compatible type the set method is accepted.
   * When the field is not-accessible the value cannot be set it throws a {@link IvyScriptException}.
   * <p>
   * The accessibility is determined by the same rules than in java. This means that only classes
   * which are declared in the same package are accessible or the field is public (see 
   * {@link java.lang.reflect.Field#set(Object, Object)}).
   * </p>
   * 
   * @param target the instance where the field value will be changed
   * @param value the value to set
   * @throws IvyScriptException
   */
  void set(Object target, Object value) throws IvyScriptException;
}
