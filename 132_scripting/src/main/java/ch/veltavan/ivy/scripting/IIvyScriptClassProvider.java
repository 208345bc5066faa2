package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * The interface for an IvyScript class provider. A class provider is used to
 * configure the mapping between Java and IvyScript classes.
 */
public interface IIvyScriptClassProvider
{
  
  /**
   * Returns an {@link IIvyClass} for a Java class. If none can be returned
   * implementations must return null.
   * 
   * @param c the java class
   * @param repo the class repository that should be used to resolve referenced classes
   * @return ivy class
   */
  public <T> IIvyClass<T> getIvyClassForJavaClass(Class<T> c, IIvyScriptClassRepository repo);
}
