package ch.veltavan.ivy.scripting.types.classmembers;

import ch.veltavan.ivy.scripting.types.IClassMember;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * Represents the base interface for all class members which could be invoked.
 * <p>
 * The term invoke means a kind of processing. In the case of a {@link IIvyMethod}
 * invoke means that this method is executed with its method body code. In the case
 * of a constructor, invoke means that a new instance of the class is created and in
 * the case of a getter the member will be retrieved. Even if the terminology is quite
 * different but conceptually they are all methods in different disguise.
 * </p>
 * <p>
 * The following features could be declared for a IInvokable:
 * <ul>
 * <li>arguments for processing see {@link #getArgumentTypes()}</li>
 * <li>return type of processing see {@link #getReturnType()}</li>
 * <li>has var args see {@link #isVarArgs()}</li>
 * </ul>
 * </p>
 */
public interface IInvokable extends IClassMember
{
  /**
   * @return the return type of this class member
   */
  IIvyClass<?> getReturnType();
  
  /**
   * @return the list of {@link IIvyClass} instances which define the argument types
   */
  List<IIvyClass<?>> getArgumentTypes();

  /**
   * @return true if this invokable uses var-args
   */
  boolean isVarArgs();
  
  /**
   * Checks whether the given list of types are accepted
   * @param types
   * @param autoCast 
   * @return <code>true</code>, when the method can be called with the given argument types.
   */
  boolean acceptAttributeTypes(List<IIvyClass<?>> types, boolean autoCast);

  /**
   * @return the argument description of the invokable
   */
  public String getArgumentDescription();
  
  /**
   * @return the simple argument description of the invokable
   */
  public String getSimpleArgumentDescription();
}
