/*
 * Exposes the authentication settings of one web service version by reading and writing the
 * generated authentication object that the version holds. A null authentication means
 * authentication is switched off: getters then return null, or HTTP_BASIC for the type, and
 * setters do nothing. Each setter compares with the current value first and calls setChanged only
 * when the value really differs. setUse switches authentication on and off, and it keeps the
 * detached object so that switching back on restores the earlier settings.
 */
package ch.veltavan.ivy.webservice.datamodel.internal;

import ch.veltavan.ivy.webservice.datamodel.IWebServiceAuthentication;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.AuthenticationType;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceVersion;
import ch.veltavan.util.crypto.CryptoUtil;

import org.apache.commons.lang.StringUtils;

class Authentication extends WebServiceObjectConfiguration
    implements IWebServiceAuthentication
{
  private ch.veltavan.ivy.webservice.webserviceconfig.generated.Authentication authentication;
  private WebServiceVersion webServiceVersion;
  /**
   * Holds the authentication detached by setUse(false), so that setUse(true) can reattach it with
   * its username, password and other settings intact.
   */
  private ch.veltavan.ivy.webservice.webserviceconfig.generated.Authentication oldAuthentication;
  
  Authentication(WebserviceConfig webServiceConfig, WebServiceVersion webServiceVersion)
  {
    super(webServiceConfig);
    this.webServiceVersion = webServiceVersion;
    if(webServiceVersion != null)
    {
      // With no version the authentication stays null, so the object behaves as switched off.
      this.authentication = webServiceVersion.getAuthType();
    }
  }

  @Override
  public String getUserName()
  {
    if(authentication == null)
    {
      return null;
    }
    return authentication.getUsername();
  }

  @Override
  public void setUserName(String username)
  {
    if(authentication == null)
    {
      return;
    }
    if(!StringUtils.equals(getUserName(), username))
    {
      authentication.setUsername(username);
      setChanged(this);
    }
  }

  @Override
  public String getPassword()
  {
    if(authentication == null)
    {
      return null;
    }
    String password = authentication.getPassword();
    password = CryptoUtil.decrypt(password);
    return password;
  }

  @Override
  public void setPassword(String password)
  {
    if(authentication == null)
    {
      return;
    }
    // The comparison uses the decrypted stored password, so setting the same plain text again
    // neither re-encrypts it nor marks the model as changed.
    if(!StringUtils.equals(getPassword(), password))
    {
      // The password is kept encrypted in the generated model, and getPassword decrypts it on
      // every read.
      password = CryptoUtil.encryptSilently(password);
      authentication.setPassword(password);
      setChanged(this);
    }
  }

  @Override
  public String getDomain()
  {
    if(authentication == null)
    {
      return null;
    }
    return authentication.getDomain();
  }

  @Override
  public void setDomain(String domain)
  {
    if(authentication == null)
    {
      return;
    }
    if(!StringUtils.equals(getDomain(), domain))
    {
      authentication.setDomain(domain);
      setChanged(this);
    }
  }

  @Override
  public String getHost()
  {
    if(authentication == null)
    {
      return null;
    }
    return authentication.getHost();
  }

  @Override
  public void setHost(String host)
  {
    if(authentication == null)
    {
      return;
    }
    if(!StringUtils.equals(getHost(), host))
    {
      authentication.setHost(host);
      setChanged(this);
    }
  }

  @Override
  public AuthenticationType getType()
  {
    if(authentication == null)
    {
      // This type is reported while authentication is switched off, and it is also the type that a
      // freshly created authentication gets in setUse.
      return AuthenticationType.HTTP_BASIC;
    }
    return authentication.getType();
  }

  @Override
  public void setType(AuthenticationType type)
  {
    if(authentication == null)
    {
      return;
    }
    if(this.getType() != type)
    {
      authentication.setType(type);
      setChanged(this);
    }
  }

  @Override
  public boolean isUse()
  {
    if(authentication != null)
    {
      return true;
    }
    return false;
  }

  @Override
  public void setUse(boolean value)
  {
    if(isUse() != value)
    {
      if(value)
      {
        // Reattaches the object saved when use was last switched off, and creates a new one only
        // if there is none.
        authentication = oldAuthentication;
        if(authentication == null)
        {
          authentication = getObjectFactory().createAuthentication();
          authentication.setType(AuthenticationType.HTTP_BASIC);
        }
        webServiceVersion.setAuthType(authentication);
      }
      else
      {
        oldAuthentication = authentication;
        authentication = null;
        webServiceVersion.setAuthType(null);
      }
      setChanged(this);
    }
  }
}
