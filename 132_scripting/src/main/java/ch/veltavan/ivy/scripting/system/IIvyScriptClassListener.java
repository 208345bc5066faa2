package ch.veltavan.ivy.scripting.system;

import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Interface for classes which want to listen to changes in a class.
 */
public interface IIvyScriptClassListener
{

  /**
   * Callback method called when a class has changed.
   * 
   * @param ivyClass
   */
  public void ivyScriptClassChanged(IIvyClass<?> ivyClass);

}
