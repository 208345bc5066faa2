package ch.veltavan.ivy.scripting.types.classmembers;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IStaticClassMember;

/**
 * A method of an {@link IIvyClass}
 * <p>
 * A method could be invoked with the method {@link #invoke(Object, Object[])} on either
 * static method or a method of an instance. The signature of a method is based on 
 * {@link IInvokable#getName()}, {@link IInvokable#getArgumentTypes()} and 
 * {@link IInvokable#isVarArgs()}.
 * </p>
 * 
 * @see IInvokable
 */
public interface IIvyMethod extends IInvokable, IStaticClassMember
{
  /**
   * Invokes this method on the given object and returns the result of the method invocation.
   * <p>
   * When this method is a static method the object could be <code>null</code>. The arguments 
   * needs to match the argument size of this method as described with {@link #getArgumentTypes()}
   * </p>
   * 
   * @param object the instance which owns this method. When the method is a static method
   *    the object could be <code>null</code>.
   * @param arguments the arguments must match the {@link #getArgumentTypes()} description
   * @return the resulting value of the method invocation
   * @throws IvyScriptMethodInvocationException in the case when the method could
   *  not to be invoked
   * @throws IvyScriptCastException if for an argument an invocation type cast does not match
   */
  Object invoke(Object object, Object[] arguments) throws IvyScriptMethodInvocationException, IvyScriptCastException;
  
}
