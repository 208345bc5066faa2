/*
 * Holds one SMTP sender setup as a plain bean: addresses, host, port, encryption, credentials,
 * timeouts and a test flag. Mail code reads it to build a session. Only two methods do more than
 * store a value: the host setter trims its input, and the two localhost checks compare the stored
 * host.
 */
package ch.veltavan.ivy.email;

import ch.veltavan.ivy.email.EmailConstants.EmailEncryption;

import org.apache.commons.lang3.StringUtils;

public class EmailSetupConfiguration
{
  // From
  private String fFrom;
  
  // To
  private String fTo;

  // SMTP host
  private String fSmtpServer;
  /**
   * May hold -1, the port default in EmailConstants.DefaultValue, when no explicit port was
   * chosen.
   */
  private int fSmtpPort;
  private EmailEncryption fEncryptionMethod;

  // SMTP properties
  private String fSmtpUser;
  private String fSmtpPassword;

  // test email configuration
  private boolean fIsTestEmail = false;
  /**
   * Both timeouts are kept as strings; MailSessionCreator passes them on only when they are not
   * blank.
   */
  private String fSmtpConnectionTimeout;
  private String fSmtpTimeout;


  public String getFrom()
  {
    return fFrom;
  }

  public void setFrom(String from)
  {
    fFrom = from;
  }

  public String getTo()
  {
    return fTo;
  }

  public void setTo(String to)
  {
    fTo = to;
  }

  public String getSmtpServer()
  {
    return fSmtpServer;
  }

  public void setSmtpServer(String smtpServer)
  {
    // The host is trimmed before it is stored, so " localhost " later passes isLocalhost; a null
    // host stays null.
    fSmtpServer = StringUtils.trim(smtpServer);
  }

  public boolean isLocalhost()
  {
    if(!"localhost".equals(getSmtpServer()) && !"127.0.0.1".equals(getSmtpServer()))
    {
      return false;
    }
    return true;
  }

  public int getSmtpPort()
  {
    return fSmtpPort;
  }

  public void setSmtpPort(int smtpPort)
  {
    fSmtpPort = smtpPort;
  }

  public EmailEncryption getSmtpEncryptionMethod()
  {
    return fEncryptionMethod;
  }

  public void setSmtpEncryptionMethod(EmailEncryption encryptionMethod)
  {
    fEncryptionMethod = encryptionMethod;
  }

  public String getSmtpUser()
  {
    return fSmtpUser;
  }

  public void setSmtpUser(String user)
  {
    fSmtpUser = user;
  }

  public String getSmtpPassword()
  {
    return fSmtpPassword;
  }

  public void setSmtpPassword(String password)
  {
    fSmtpPassword = password;
  }

  public boolean isTestEmail()
  {
    return fIsTestEmail;
  }
  
  /**
   * True only when the test flag is set and the host passes isLocalhost.
   */
  public boolean isTestEmailToLocalhost()
  {
    if(isTestEmail() && isLocalhost())
    {
      return true;
    }
    return false;
  }

  /**
   * The flag starts as false; the designer setup path in EmailSetupProviderUtil sets it to true.
   */
  public void setTestEmail(boolean isTestEmail)
  {
    fIsTestEmail = isTestEmail;
  }
  
  public String getSmtpConnectionTimeout()
  {
    return fSmtpConnectionTimeout;
  }
  
  public void setSmtpConnectionTimeout(String smtpConnectionTimeout)
  {
    fSmtpConnectionTimeout = smtpConnectionTimeout;
  }

  public String getSmtpTimeout()
  {
    return fSmtpTimeout;
  }

  public void setSmtpTimeout(String smtpTimeout)
  {
    fSmtpTimeout = smtpTimeout;
  }
}
