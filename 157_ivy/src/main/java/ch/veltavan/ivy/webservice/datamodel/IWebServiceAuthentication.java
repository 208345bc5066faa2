/*
 * Declares getters and setters for a web service's user name, password, domain, host,
 * authentication type and an on/off flag, so that a configuration can hold and edit these
 * settings.
 */
package ch.veltavan.ivy.webservice.datamodel;

import ch.veltavan.ivy.webservice.webserviceconfig.generated.AuthenticationType;

/**
 * Contains the authentication information for a web service.
 */
public interface IWebServiceAuthentication
{
  public String getUserName();

  public void setUserName(String p_sUserName);

  public String getPassword();

  public void setPassword(String p_sPassword);

  public String getDomain();

  public void setDomain(String p_sDomain);

  public String getHost();

  public void setHost(String p_sHost);

  public AuthenticationType getType();

  public void setType(AuthenticationType type);

  public boolean isUse();
  
  public void setUse(boolean use);
}
