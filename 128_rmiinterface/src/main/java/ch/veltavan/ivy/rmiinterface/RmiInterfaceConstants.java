/*
 * Holds the registry binding name and the two system property names that must both be set before
 * the factory enables remote access.
 */
package ch.veltavan.ivy.rmiinterface;

/**
 * Shared constants
 */
public class RmiInterfaceConstants
{
  public static final String RMI_REGISTRY_RMIINTERFACE_OBJECTNAME = "rmiInterface";
  
  public static final String RMI_PORT_SYSTEM_PROPERTY_NAME = "ch.veltavan.ivy.richdialog.rmi.port";
  /**
   * The value must hold the project name in parentheses; for example "vm(demo)" yields "demo".
   */
  public static final String PROXY_VM_SERVERNAME_SYSTEM_PROPERTYNAME = "proxyvm.servername";  
}
