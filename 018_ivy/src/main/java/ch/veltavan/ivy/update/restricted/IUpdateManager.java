/*
 * Declares an update service that Guice binds to UpdateManager when no explicit binding is given;
 * it also takes part in the ILifecycle contract.
 */
package ch.veltavan.ivy.update.restricted;

import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.update.internal.UpdateManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(UpdateManager.class)
public interface IUpdateManager extends ILifecycle {

  void checkForUpdates() throws Exception;

  boolean isNewerReleaseAvailable();

  boolean isNewerServiceReleaseAvailable();

  Release getLatestRelease();

  Release getLatestServiceReleaseForCurrentRelease();
}
