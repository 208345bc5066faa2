package ch.veltavan.ivy.application.restricted.context;

import ch.veltavan.ivy.application.IApplication;

/**
 * A Context for an {@link IApplication}
 *
 */
public interface IApplicationContext
{
  /**
   * Stops the ivy application context.<br>
   * <br>
   * The method is called when the context is no longer of any use.
   */
  void stop();

  /**
   * The ivy applications this {@link IApplicationContext} is associated with.
   * @return {@link IApplication} associated with the context
   */
  IApplication getApplication();

}
