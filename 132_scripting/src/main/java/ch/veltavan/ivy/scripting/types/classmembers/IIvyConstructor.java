package ch.veltavan.ivy.scripting.types.classmembers;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptConstructorInvocationException;

/**
 * A constructor of an {@link IIvyClass}
 * <p>
 * A constructor could be invoked with the method {@link #newInstance(Object[])} and
 * returns a new instance of the declaring class of this IIvyConstructor.
 * The signature of a constructor is based on {@link IInvokable#getName()},
 * {@link IInvokable#getArgumentTypes()} and {@link IInvokable#isVarArgs()}.
 * </p>
 * 
 * @see IInvokable
 */
public interface IIvyConstructor extends IInvokable
{
  /**
   * Creates a new instance of this constructor and the arguments needs to match the
   * argument size of this constructor as described with {@link #getArgumentTypes()}
   * @param arguments the arguments must match the {@link #getArgumentTypes()} description
   * @return a new instance of this constructor
   * @throws IvyScriptConstructorInvocationException in the case when the constructor could
   *  not to be invoked
   * @throws IvyScriptCastException if for an argument an invocation type cast does not match
   */
  Object newInstance(Object[] arguments) throws IvyScriptConstructorInvocationException, IvyScriptCastException;
  
  /**
   * @return the simple name this of this constructor
   */
  String getSimpleName();
}
