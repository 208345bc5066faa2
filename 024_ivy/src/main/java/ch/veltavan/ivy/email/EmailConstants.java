package ch.veltavan.ivy.email;

/**
 * Constants for the email setup: encryption methods, server property keys, designer preference
 * keys and defaults.
 */
public final class EmailConstants
{
  /**
   * The possible encryption methods for smtp email server connections.
   *
   */
  public static enum EmailEncryption
  {
    /**
     * No encryption
     */
    NONE(false),
    /**
     * Start TLS encryption
     */
    START_TLS(true),
    /**
     * SSL encryption
     */
    SSL(true)
    ;

    /**
     * Decides what toSslProtocol returns.
     */
    private boolean encrypted;

    private EmailEncryption(boolean encrypted)
    {
      this.encrypted = encrypted;
    }

    /**
     * @param value stored value
     * @return email encryption value, or the default encryption method if the given value is not valid
     */
    public static EmailEncryption valueOfOrDefault(String value)
    {
      // valueOf is case sensitive and throws on null and on unknown names. All of these give NONE,
      // so "ssl" also maps to NONE.
      try
      {
        return valueOf(value);
      }
      catch(Exception ex)
      {
        // fall back to default
      }
      return DefaultValue.ENCRYPTION_METHOD;
    }

    /**
     * @return array of string values
     */
    public static String[] stringValues()
    {
      // Names are returned in declaration order: NONE, START_TLS, SSL.
      String[] strValues = new String[values().length];
      int pos = 0;
      for(EmailEncryption value : values())
      {
        strValues[pos++] = value.name();
      }
      return strValues;
    }

    /**
     * @return 'TLS' if encrypted, else empty
     */
    public String toSslProtocol()
    {
      // START_TLS and SSL both give "TLS"; NONE gives an empty string.
      if(encrypted)
      {
        return "TLS";
      }
      return "";
    }
  }

  /**
   * Mail setup server keys for global ivy application properties.<br>
   */
  public interface Property
  {
    /**
     * SMTP host server address to send emails
     */
    String HOST_NAME = "EMail.Server.Host";
    /**
     * Port to be used for the email connection, <br>
     * if SSL or START_TLS encryption method is set {@link #ENCRYPTION_METHOD},
     * this will refer to the SSL/TLS secured port <br>
     */
    String PORT = "EMail.Server.Port";
    /**
     * The user name used for the email connection
     */
    String USER = "EMail.Server.User";
    /**
     * The password used for the email connection
     */
    String PASSWORD = "EMail.Server.Password";
    /**
     * The from address of the configured smtp user
     */
    String SENDER_ADDRESS = "EMail.Server.MailAddress";
    /**
     * The encryption method, values see {@link EmailEncryption}
     */
    String ENCRYPTION_METHOD = "EMail.Server.EncryptionMethod";
    String SSL_USE_KEY = "EMail.Server.SSL.UseKey";
    String SSL_KEY_ALIAS = "EMail.Server.SSL.KeyAlias";
  }

  /**
   * Email preference keys for the project specific settings.<br>
   *
   */
  public interface Preference
  {
    /**
     * Project specific preference keys are qualified with this page id; workspace preferences use
     * the plain keys.
     */
    public static final String EMAIL_PREFERENCE_PAGE_ID = "ch.veltavan.ivy.designer.process.ui.preferences.EmailPreferencePage";

    String HOST_NAME = "SMTP_HOST_NAME";
    String USE_DEFAULT_PORT = "SMTP_USE_DEFAULT_PORT";
    String PORT = "SMTP_PORT";
    String USER = "SMTP_USER";
    String PASSWORD = "SMTP_PASSW";
    String TEST_FROM = "SMTP_TEST_FROM";
    String TEST_TO = "SMTP_TEST_TO";
    String ENCRYPTION_METHOD = "SMTP_ENCRYPTION_METHOD";
    String SSL_USE_KEY = "SMTP_SSL_USE_KEY";
    String SSL_KEY_ALIAS = "SMTP_SSL_KEY_ALIAS";
  }

  /**
   * Default values for mail setup.<br>
   *
   */
  public interface DefaultValue
  {
    String HOST_NAME = "localhost";
    /**
     * -1 is used when the default port is selected for a host that is not local.
     */
    int PORT = -1;
    boolean USE_DEFAULT_PORT = true;
    /**
     * Used in the designer when its own port is selected but no port is stored.
     */
    int DESIGNER_PORT = 2525;
    String USER = "guest";
    String PASSWORD = "";
    String EMAIL_FROM = "noreply@ivyserver.local";
    String TEST_EMAIL_TO = "administrator@localhost";
    EmailEncryption ENCRYPTION_METHOD = EmailEncryption.NONE;

    /**
     * List of available SSL keys:
     * ${java.home}/bin/keytool -list [-keystore ("{java.home}/lib/security/cacerts" default)]
     */
    String SSL_USE_KEY = Boolean.FALSE.toString();
    String SSL_KEY_ALIAS = "";

    /**
     * Empty timeouts mean that no timeout property is set on the mail session.
     */
    String CONNECTION_TIMEOUT = "";
    String TIMEOUT = "";
  }
}
