package ch.veltavan.ivy.rmiinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * top level rmi interface for the proxyvm
 */
public interface IRmiInterface extends Remote
{
  /** retrieve a list of all available ivy projects */
  public String[] getIvyProjectNames () throws RemoteException;
    
  /** retrieve the ivy project with the given name */
  public IRemoteIvyProject getIvyProject (String ivyProjectName) throws RemoteException;
  
  /** status logging */
  public void logInformation (String message, String category) throws RemoteException;
  /**
   * Same message and category pair as logInformation, one per severity. Each call is a remote call
   * and can throw RemoteException.
   */
  public void logWarning (String message, String category) throws RemoteException;
  public void logError (String message, String category) throws RemoteException;   
}
