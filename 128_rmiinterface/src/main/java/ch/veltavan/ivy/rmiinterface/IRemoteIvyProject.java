package ch.veltavan.ivy.rmiinterface;

import ch.veltavan.util.NestedProperties;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface to communicate to our ivy project
 */
public interface IRemoteIvyProject extends Remote
{
  /** expand html content */
  public String expandText (String parameterText) throws RemoteException;
  
  /** get a style property (eg. "col1.fo.paddingRight") */
  public NestedProperties getStylePropertyFor (String styleKey, String styleName) throws RemoteException;  
  
  /** get the binary image content */
  public byte[] getIconData (String iconName) throws RemoteException;
  
  /** status logging */
  public void logInformation (String message, String category) throws RemoteException;
  /**
   * Same message and category pair as logInformation, one per severity. Each call is a remote call
   * and can throw RemoteException.
   */
  public void logWarning (String message, String category) throws RemoteException;
  public void logError (String message, String category) throws RemoteException;  
}
