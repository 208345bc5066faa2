package ch.veltavan.ivy.update.manager;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.update.manager.impl.UpdateManager;

import com.google.inject.ImplementedBy;

/**
 * Informs about available updates.
 */
@ImplementedBy(UpdateManager.class)
public interface IUpdateManager extends IManager
{
  /**
   * Checks online for newer releases.
   *
   * @throws Exception to signal an error
   */
  public void checkForUpdates() throws Exception;

  /**
   * Checks for a newer release since the last {@link #checkForUpdates()} call.
   *
   * @return true if a newer release is available
   */
  public boolean isNewerReleaseAvailable();

  /**
   * Checks for a newer service release since the last {@link #checkForUpdates()} call.
   *
   * @return true if a newer service release is available
   */
  public boolean isNewerServiceReleaseAvailable();

  /**
   * Gets the latest release.
   *
   * @return version of the latest release during the last
   *         {@link #checkForUpdates()} call or null
   */
  public Release getLatestRelease();

  /**
   * Gets the latest service release for the current installed version.
   *
   * @return version of the latest service release for the current installed
   *         version the last {@link #checkForUpdates()} call or null
   */
  public Release getLatestServiceReleaseForCurrentRelease();
}
