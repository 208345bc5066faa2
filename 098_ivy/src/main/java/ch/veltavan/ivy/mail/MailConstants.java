package ch.veltavan.ivy.mail;

public final class MailConstants {

  /**
   * Configuration keys of the mail server settings
   */
  public interface Property {

    /**
     * Indicates the SMTP host.
     */
    String HOST_NAME = "EMail.Server.Host"; //$NON-NLS-1$

    /**
     * Indicates the server port.
     */
    String PORT = "EMail.Server.Port"; //$NON-NLS-1$

    /**
     * Indicates the server user.
     */
    String USER = "EMail.Server.User"; //$NON-NLS-1$

    /**
     * Indicates the server password.
     */
    String PASSWORD = "EMail.Server.Password"; //$NON-NLS-1$

    /**
     * Full sender address, may be a simple mail address or 'Name Surname &lt;mailAddress&gt;'
     */
    String SENDER_ADDRESS = "EMail.Server.MailAddress"; //$NON-NLS-1$

    /**
     * Key value pairs for the mail session properties.
     */
    String SESSION_PROPERTIES = "EMail.Server.SessionProperties"; //$NON-NLS-1$

    /**
     * Read as an int into MailClientConfig.maxConcurrentSendings.
     */
    String MAX_CONCURRENT_SENDINGS = "EMail.Server.MaxConcurrentSendings"; //$NON-NLS-1$

    String ENCRYPTION_METHOD = "EMail.Server.EncryptionMethod";

    /**
     * Together with SSL_KEY_ALIAS, decides whether a client key goes into the SSL socket factory
     * used for SSL and STARTTLS.
     */
    String SSL_USE_KEY = "EMail.Server.SSL.UseKey"; //$NON-NLS-1$

    String SSL_KEY_ALIAS = "EMail.Server.SSL.KeyAlias"; //$NON-NLS-1$
  }

  /**
   * MailSessionCreator enables STARTTLS for START_TLS and direct SSL for SSL. NONE sets neither
   * property and installs no socket factory.
   */
  public static enum EmailEncryption {
    NONE,
    START_TLS,
    SSL;

    /**
     * Label and value pairs in declaration order for the designer's encryption combo; both are the
     * name.
     */
    public static String[][] stringValues() {
      return java.util.Arrays.stream(values()).map(e -> new String[] {e.name(), e.name()}).toArray(String[][]::new);
    }
  }

  /**
   * Default values of the mail settings.
   */
  public interface DefaultValue {

    EmailEncryption ENCRYPTION_METHOD = EmailEncryption.NONE;
  }

}
