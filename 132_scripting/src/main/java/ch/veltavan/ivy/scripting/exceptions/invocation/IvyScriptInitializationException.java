package ch.veltavan.ivy.scripting.exceptions.invocation;

import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.text.MessageFormat;

/**
 * An exception thrown if JAVA Java class could not
 * get initialized.
 * 
 */
@SuppressWarnings("serial")
public class IvyScriptInitializationException extends IvyScriptInvocationException
{
	private IIvyClass<?> fIvyClass;
	
	public IvyScriptInitializationException(IIvyClass<?> ivyClass)
  {
	   // ivyClass must be non-null because its name is read here, so instances built by these
	   // constructors never hold a null defining class.
	   super(MessageFormat.format("Initialization of an object with type {0} not possible",ivyClass.getName()));
	   fIvyClass = ivyClass;
	}
	
  public IvyScriptInitializationException(IIvyClass<?> ivyClass, Throwable cause)
  {
     super(MessageFormat.format("Initialization of an object with type {0} not possible",ivyClass.getName()), cause);
     fIvyClass = ivyClass;
  }
  
	/**
	 * @return Class to which the expression belongs, null if undefined
	 */
	public IIvyClass<?> getDefiningClass()
	{
		return fIvyClass;
	}
}
