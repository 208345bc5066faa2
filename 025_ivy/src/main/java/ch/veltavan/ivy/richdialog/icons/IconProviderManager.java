package ch.veltavan.ivy.richdialog.icons;

import ch.veltavan.ivy.richdialog.icons.internal.LocalIconProvider;
import ch.veltavan.ivy.richdialog.icons.internal.RemoteIconProvider;
import ch.veltavan.ivy.rmiinterface.RmiInterfaceFactory;
import ch.veltavan.log.Logger;

/**
 * Manager for icon provider.<br>
 * Returns dependent on execution context a local or remote icon provider.<br>
 * In case of a gui session (ULC) an local icon provider will be returned.<br>
 * In case of a visual editor session (ULC) an remote icon provider will be returned.<br>
 */
public class IconProviderManager
{
  private static final Logger LOGGER = Logger.getPackageLogger(IconProviderManager.class);
  /**
   * Created on the first getInstance call and kept for the life of the class.
   */
  private static IconProviderManager singleton;
  private IIconProvider iconProvider;

  /**
   * Constructor
   */
  private IconProviderManager()
  {}

  /**
   * Get singleton instance
   * @return instance
   */
  public static IconProviderManager getInstance()
  {
    if (singleton == null)
    {
      singleton = new IconProviderManager();
    }
    return singleton;
  }

  /**
   * Get dependent on execution context remote or local icon provider.
   * @return icon provider
   */
  public IIconProvider getIconProvider()
  {
    // The provider is chosen once and then reused for every later call.
    if (iconProvider == null)
    {
      // Remote support means the code runs in the visual editor VM, so icons are fetched from the
      // designer over RMI.
      if (RmiInterfaceFactory.isRemoteSupported())
      {
        try
        {
          iconProvider = new RemoteIconProvider(RmiInterfaceFactory.createRemoteIvyProject());
        }
        catch(Exception ex)
        {
          // On failure iconProvider stays null, so the next call tries to connect again; with
          // assertions disabled null is returned.
          LOGGER.fatal("Can not connect from remote visual editor vm to ivy designer", ex);
        }
      }
      else
      {
        iconProvider = new LocalIconProvider();
      }
    }
    assert iconProvider != null : "There was no icon provider set";
    return iconProvider;
  }
}
