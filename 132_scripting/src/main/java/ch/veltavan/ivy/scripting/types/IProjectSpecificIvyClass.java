package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.IProjectSpecificClass;

/**
 * Ivy class for a project class. The script repository caches it as a single instance, and refresh
 * swaps in a reloaded Java class of the same name instead of creating a new Ivy class.
 */
public interface IProjectSpecificIvyClass<T extends IProjectSpecificClass> extends IIvyClass<T>
{
  /**
   * Updates the reference to the Java class for this ivy class.
   * 
   * The ivy types are cached by the script repository. 
   * Hence one Java class used by Ivy will be only found as a single ivy class. 
   * This ivy class instance must now know that a new instance of the Java 
   * class will be provided.
   * 
   * This refresh must be done purposefully, as others (like methods) may rely on 
   * this type's existence and the meaning of the class is somertimes lost within
   * a project rebuild.
   * 
   * Note that the ivy class would be completely new when using projects that 
   * are referencing this project. That may confuse projects and therefore we
   * stick to one that is cached, but must be refreshed!
   * 
   * @param javaClass
   * @throws IllegalArgumentException
   *           if and only if the name of the new Java class is not equal to the existing one
   */
  void refresh(Class<T> javaClass);

}
