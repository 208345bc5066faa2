/*
 * Contract for a per-application context that exposes its application and can be stopped.
 */
package ch.veltavan.ivy.webservice.internal.execution;

import ch.veltavan.ivy.application.IApplication;

public interface IApplicationContext
{
	IApplication getApplication();

  void stop();
  
  @Deprecated(since = "9.4", forRemoval = true)
  void environmentDeleted();
}
