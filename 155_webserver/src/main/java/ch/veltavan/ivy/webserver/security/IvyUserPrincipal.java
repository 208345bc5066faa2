/*
 * Principal that holds the user name given at construction and returns it as its name.
 */
package ch.veltavan.ivy.webserver.security;

import java.security.Principal;

class IvyUserPrincipal implements Principal
{
  private String userName;
  
  IvyUserPrincipal(String userName)
  {
    this.userName = userName;
  }
  
  @Override
  public String getName()
  {
    return userName;
  }
}
