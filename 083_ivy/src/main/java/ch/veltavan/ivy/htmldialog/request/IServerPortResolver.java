/*
 * Names the http and https schemes and the local host name, and declares a lookup of the server
 * port for a protocol and server name.
 */
package ch.veltavan.ivy.htmldialog.request;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * The HTTP server port resolver.
 *
 */
public interface IServerPortResolver
{
  String HTTP_PROTOCOL = "http";
  String HTTPS_PROTOCOL = "https";
  String LOCALHOST = "localhost";
  
  public int getServerPort(String protocol, String serverName) throws PersistencyException;
}
