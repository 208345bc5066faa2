package ch.veltavan.ivy.richdialog.icons.internal;

import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.rmiinterface.IRemoteIvyProject;

import com.solvozo.base.application.util.ULCIcon;

import java.rmi.RemoteException;

/**
 * Provides ULC icons remotely.
 */
public class RemoteIconProvider implements IIconProvider
{
  private IRemoteIvyProject project;

  /**
   * Constructor
   * @param _project remote ivy project interface
   */
  public RemoteIconProvider(IRemoteIvyProject _project)
  {
    super();
    project = _project;
  }

  /**
   * Get ULCIcon by uri
   * @param iconUri the icon uri
   * @return icon
   * @see IIconProvider#getUlcIcon(String)
   */
  @Override
  public ULCIcon getUlcIcon(String iconUri)
  {
    // Unlike the local provider, a whitespace-only URI is passed on to the designer.
    if ((iconUri == null) || (iconUri.length() <= 0))
    {
      return null;
    }

    try
    {
      byte[] iconData = project.getIconData(iconUri);
      if (iconData == null)
      {
        return null;
      }
      return new ULCIcon(iconData);
    }
    catch(RemoteException ex)
    {
      // The error is reported to the designer and null is returned; a failure while logging is
      // swallowed so it does not replace that result.
      try
      {
        project.logError(getClass().getName(), ex.getLocalizedMessage());
      }
      catch(Throwable ex2)
      {}
    }
    return null;
  }
}
