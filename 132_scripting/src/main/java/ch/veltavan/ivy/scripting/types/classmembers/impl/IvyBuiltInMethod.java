/*
 * Describes a script method whose behavior comes from a Java callback rather than from reflection.
 * A caller starts with create(name), sets the owner, return and argument types, description,
 * optional hiding and the callback on the builder, then calls toIvyBuiltInMethod. On invocation,
 * invokeImpl hands the receiver and arguments straight to the callback and turns an
 * InvocationTargetException into the scripting layer's invocation exception.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptMethodInvocationException;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Method with java behavior but using our script types
 *
 */
public class IvyBuiltInMethod extends IvyMethod
{
  /**
   * Callback that produces the result; it is set only through the builder and stays null if the
   * builder never received one.
   */
  private final IvyBuiltInMethodImplementation implementation;

  private IvyBuiltInMethod(IIvyClass<?> ownerType, String name, IIvyClass<?> returnType, List<IIvyClass<?>> argumentTypes,
          String description, Visibility visibility, IvyBuiltInMethodImplementation implementation)
  {
    super(ownerType, name, returnType, argumentTypes, description, visibility);
    this.implementation = implementation;
  }

  @Override
  public Object invokeImpl(Object receiver, Object[] arguments) throws IvyScriptMethodInvocationException
  {
    try
    {
      // Any unchecked exception from the callback passes through unwrapped; only
      // InvocationTargetException is converted.
      return this.implementation.invoke(receiver, arguments);
    }
    catch (InvocationTargetException ex)
    {
      // The wrapped exception carries this method, the receiver and the arguments so the failing
      // call can be reported.
      throw new IvyScriptMethodInvocationException(this, receiver, arguments, ex);
    }
  }

  public static IvyBuiltInMethodBuilder create(String name)
  {
    return new IvyBuiltInMethodBuilder(name);
  }
  
  /**
   * Has a single method, so a lambda such as (receiver, args) -> ... can serve as the
   * implementation; receiver is the target object of the call.
   */
  public interface IvyBuiltInMethodImplementation
  {
    Object invoke(Object receiver, Object[] arguments) throws InvocationTargetException;
  }
  
  public static class IvyBuiltInMethodBuilder
  {
    private final String name;
    private String description;
    private IIvyClass<?> ownerType;
    /**
     * Methods are visible unless hidden() is called, and a hidden builder cannot be made visible
     * again.
     */
    private Visibility visibility = Visibility.VISIBLE;
    private IIvyClass<?> returnType;
    private List<IIvyClass<?>> argumentTypes;
    private IvyBuiltInMethodImplementation implementation;

    private IvyBuiltInMethodBuilder(String name)
    {
      this.name = name;
    }

    public IvyBuiltInMethodBuilder description(String description)
    {
      this.description = description;
      return this;
    }
    
    public IvyBuiltInMethodBuilder ownerType(IIvyClass<?> ownerType)
    {
      this.ownerType = ownerType;
      return this;
    }
    
    public IvyBuiltInMethodBuilder hidden()
    {
      this.visibility = Visibility.HIDDEN;
      return this;
    }

    public IvyBuiltInMethodBuilder returnType(IIvyClass<?> returnType)
    {
      this.returnType = returnType;
      return this;
    }

    public IvyBuiltInMethodBuilder argumentTypes(List<IIvyClass<?>> argumentTypes)
    {
      this.argumentTypes = argumentTypes;
      return this;
    }
    
    public IvyBuiltInMethodBuilder implementation(IvyBuiltInMethodImplementation implementation)
    {
      this.implementation = implementation;
      return this;
    }
    
    /**
     * Performs no checks, so any property never set stays null. Each call builds a new method, so
     * one builder can produce several methods with the same settings.
     */
    public IvyBuiltInMethod toIvyBuiltInMethod()
    {
      return new IvyBuiltInMethod(ownerType, name, returnType, argumentTypes, description, visibility, implementation);
    }
  }
}
