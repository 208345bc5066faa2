/*
 * Expands macros through a remote project object from RmiInterfaceFactory, created on first
 * expansion and then reused; escaping and unescaping pass text through.
 */
package ch.veltavan.ivy.macroexpandbridge.internal;

import ch.veltavan.ivy.macroexpandbridge.IMacroExpandBridge;
import ch.veltavan.ivy.rmiinterface.IRemoteIvyProject;
import ch.veltavan.ivy.rmiinterface.RmiInterfaceFactory;

public class RemoteMacroExpandBridge implements IMacroExpandBridge
{
  private IRemoteIvyProject remoteProject = null;
  
  public RemoteMacroExpandBridge()
  {
  }
  
  @Override
  public String macroExpand(String object)
  {
    try
    {
      // If creation throws, the field stays null and the next call tries again.
      if (remoteProject == null)
        remoteProject = RmiInterfaceFactory.createRemoteIvyProject();
      return remoteProject.expandText(object);
    }
    catch (Throwable e)
    {
      if (remoteProject != null)
        try
        {
          remoteProject.logError(getClass().getName(), e.getLocalizedMessage());
        }
        catch (Throwable e1)
        {
          // logging failures are ignored
        }
      // Failures never propagate: the exception text is returned in place of the expanded string.
      return e.toString();
    }
  }
  
  @Override
  public String macroEscape(String str)
  {
    return str;
  }
  
  @Override
  public String macroUnescape(String str)
  {
    return str;
  }
  
  public static boolean isRemoteSupported()
  {
    // Only presence is checked; the port value itself is not read here.
    if (System.getProperty("ch.veltavan.ivy.richdialog.rmi.port") != null)
      return true;
    return false;
  }
}
