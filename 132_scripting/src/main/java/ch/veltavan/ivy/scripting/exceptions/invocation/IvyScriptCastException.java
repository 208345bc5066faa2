package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

/**
 * <p>
 * An Exception which is thrown if the JAVA runtime
 * can not cast a JAVA Object into another Jave Object type.
 * </p>
 * 
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptCastException extends IvyScriptInvocationException
{

	/**
	 * Object to be casted
	 */
  private Object fCastee;
  
  /**
	 * Class of the Object to be casted
	 */
  private IIvyClass<?> fCasteeClass;

	/**
	 * Class to which fCastee should have been casted
	 */  
	private final IIvyClass<?> fTargetClass;
	
	/**
	 * Creates a new cast exception for an object
	 */
	public IvyScriptCastException(Object castee, IIvyClass<?> targetClass)
	{
	  // Only fCastee and fTargetClass are set here, so getCasteeClass returns null for objects
	  // built this way.
	  super(createMessage(castee, targetClass));
	    fCastee = castee;
	    fTargetClass = targetClass;
	}
	
	private static String createMessage(Object castee, IIvyClass<?> targetClass)
  {
	  String typeNameFor = typeNameFor(castee);
    // castee must be non-null, because getClass() is called on it here.
    ClassLoader cl = castee.getClass().getClassLoader();
    return createMessage(typeNameFor, cl, targetClass);
  }

  private static ClassLoader getClassLoaderFrom(IIvyClass<?> ivyClass)
  {
    Class<?> javaClass = ivyClass.getJavaClass();
    // Null when the IvyClass has no Java class, and also for classes loaded by the bootstrap
    // loader.
    return javaClass != null ? javaClass.getClassLoader() : null;
  }
  
  /**
	 * Creates a new cast exception for a class
	 */
	public IvyScriptCastException(IIvyClass<?> casteeClass, IIvyClass<?> targetClass)
  {
    super(createMessage(casteeClass, targetClass));
    // fCastee stays null for the class-based constructors.
    fCasteeClass = casteeClass;
      fTargetClass = targetClass;
  }

  private static String createMessage(IIvyClass<?> casteeClass, IIvyClass<?> targetClass)
  {
    String casteeClassName = casteeClass.getName();
    ClassLoader casteeLoader = getClassLoaderFrom(casteeClass);
    return createMessage(casteeClassName, casteeLoader, targetClass);
  }
  
  private static String createMessage(String casteeClassName, ClassLoader casteeLoader, IIvyClass<?> targetClass)
  {
    String targetClassName = targetClass.getName();
    // Loaders are shown only when both names match, so that a failed cast between same-named
    // classes can be told apart. Example: "Cannot cast object of type a.B(loader1) to type
    // a.B(loader2)".
    if (casteeClassName.equals(targetClassName))
    {
      ClassLoader targetLoader = getClassLoaderFrom(targetClass);
      // This compares by identity. Two null loaders count as equal, so no suffix is added in that
      // case.
      if (casteeLoader != targetLoader)
      {
        casteeClassName += "(" + casteeLoader + ")";
        targetClassName += "(" + targetLoader + ")";
      }
    }
    return MessageFormat.format("Cannot cast object of type {0} to type {1}",casteeClassName, targetClassName);
  }
  
  /**
   * 
   * Creates a new cast exception for a class and append another cause  
   * 
   */
  public IvyScriptCastException(IIvyClass<?> casteeClass, IIvyClass<?> targetClass, Throwable cause)
  {
    super(createMessage(casteeClass, targetClass), cause);
    fCasteeClass = casteeClass;
    fTargetClass = targetClass;
  }

	/**
	 * @return Object which should be casted
	 */
	public Object getCastee()
	{
		return fCastee;
	}
  
  /**
   * @return Class of object which should be casted
   */
  public IIvyClass<?> getCasteeClass()
  {
    return fCasteeClass;
  }

	/**
	 * @return target class
	 */
	public IIvyClass<?> getTargetClass()
	{
		return fTargetClass;
	}
}
