package ch.veltavan.ivy.rmiinterface;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Static methods to create single rmi interface objects
 */
public class RmiInterfaceFactory
{
  private static String rmiInterfaceUrl;
  private static String projectName;
      
  static
  {
    rmiInterfaceUrl = null;
    
    String proxyVmServername = System.getProperty(RmiInterfaceConstants.PROXY_VM_SERVERNAME_SYSTEM_PROPERTYNAME);
    String rmiPort = System.getProperty(RmiInterfaceConstants.RMI_PORT_SYSTEM_PROPERTY_NAME);
    // Both properties are needed. If either is missing, URL and project name stay null and remote
    // access is off.
    if (proxyVmServername != null && rmiPort != null)
    {
      // proxyVmServername is of the form <string>(<ivyprojectname>)
      // extract <ivyprojectname> (= the text between the parentheses)
      projectName = proxyVmServername.substring(proxyVmServername.indexOf('(') + 1, proxyVmServername.indexOf(')'));
      // Always looks up the registry on the local loopback address.
      rmiInterfaceUrl = "//127.0.0.1" + ":" + rmiPort + "/" + RmiInterfaceConstants.RMI_REGISTRY_RMIINTERFACE_OBJECTNAME;
    }
  }
  
  /** get the ivy project name taken from the proxyvm name of the form <string>(<ivyprojectname>) */
  public static String getProjectName()
  {
    return projectName;
  }
  
  /** is remote access allowed or not */
  public static boolean isRemoteSupported()
  {
    return (rmiInterfaceUrl != null) ? true : false;
  }
  
  /** create and return the rmi interface object */
  public static IRmiInterface createRmiInterface() throws MalformedURLException, RemoteException, NotBoundException
  {
    // Call only when isRemoteSupported() returns true; otherwise the URL is null.
    return (IRmiInterface) Naming.lookup(rmiInterfaceUrl);
  }
  
  /** create and return the ivy project matching the given project name */
  public static IRemoteIvyProject createRemoteIvyProject() throws MalformedURLException, RemoteException, NotBoundException
  {
    IRmiInterface rmiInterface = createRmiInterface();
    // Each call does a fresh registry lookup.
    return rmiInterface.getIvyProject(projectName);    
  }
}
