/*
 * Assembles MailClientConfig builders from two sources: the engine configuration keys in
 * MailConstants.Property, and the designer's e-mail preference page stored as Eclipse preferences.
 * get() reads the engine configuration. Only when the engine runs embedded in the designer does it
 * fill a blank host with localhost and a port of -1 with the port held by MailsnagPreferences. All
 * methods are static and read the current values on each call, so nothing is cached between calls.
 */
package ch.veltavan.ivy.mail;

import ch.veltavan.ivy.components.style.EclipsePreferences;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.mail.MailClientConfig.Builder;
import ch.veltavan.ivy.mail.MailConstants.EmailEncryption;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.server.restricted.EngineMode;

import org.eclipse.core.runtime.QualifiedName;

public class MailClientConfigProvider {

  /**
   * Qualifier of every preference key read here; each key is looked up as a QualifiedName under
   * this string.
   */
  private static final String PREFERENCE_PAGE = "ch.veltavan.ivy.designer.process.ui.preferences.EmailPreferencePage";

  /**
   * The test recipient set on the designer's e-mail preference page, for the project or else the
   * workspace; empty when none is set.
   */
  public static String to(IIvyProject project) {
    var prefs = EclipsePreferences.createIvyPrefsFor(project == null ? null : project.getProject());
    return prefs.get(new QualifiedName(PREFERENCE_PAGE, "SMTP_TEST_TO"), "");
  }

  /**
   * Whether the designer's e-mail preference page, for the project or else the workspace, sets a
   * custom mail server instead of the built-in test mail server.
   */
  public static boolean useCustomMailServer(IIvyProject project) {
    // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
    // malformed value selects the test server.
    return Boolean.parseBoolean(pref(project, "SMTP_USE_CUSTOM_MAIL_SERVER", "false"));
  }

  /**
   * The mail settings of the designer's e-mail preference page: the custom mail server when one
   * is set, else the built-in test mail server on localhost.
   */
  public static Builder forDesigner(IIvyProject project) {
    // The sender comes from the preferences in both branches. Timeouts stay null and session
    // properties stay empty, so the session creator adds neither.
    var builder = MailClientConfig.create().from(pref(project, "SMTP_TEST_FROM", ""));
    if (!useCustomMailServer(project)) {
      return builder.host("localhost").port(new MailsnagPreferences().getPort());
    }
    // The default port is assumed unless the preference is explicitly false, and then the port is
    // -1. Otherwise SMTP_PORT is parsed, and a non-numeric value throws NumberFormatException.
    boolean defaultPort = Boolean.parseBoolean(pref(project, "SMTP_USE_DEFAULT_PORT", "true"));
    String encryption = pref(project, "SMTP_ENCRYPTION_METHOD", EmailEncryption.NONE.name());
    // An empty encryption preference maps to NONE; any other value must be an exact
    // EmailEncryption name, since Enum.valueOf throws IllegalArgumentException for a value such as
    // "tls".
    return builder.host(pref(project, "SMTP_HOST_NAME", ""))
        .port(defaultPort ? -1 : Integer.parseInt(pref(project, "SMTP_PORT", "-1")))
        .user(pref(project, "SMTP_USER", ""))
        .password(pref(project, "SMTP_PASSW", ""))
        .encryption(encryption.isEmpty() ? EmailEncryption.NONE : EmailEncryption.valueOf(encryption))
        .sslUseKey(Boolean.parseBoolean(pref(project, "SMTP_SSL_USE_KEY", "false")))
        .sslKeyAlias(pref(project, "SMTP_SSL_KEY_ALIAS", ""));
  }

  /**
   * Reads one preference-page value for the project, passing null on when there is no project, and
   * returns defaultValue when the key is unset.
   */
  private static String pref(IIvyProject project, String key, String defaultValue) {
    var prefs = EclipsePreferences.createIvyPrefsFor(project == null ? null : project.getProject());
    return prefs.get(new QualifiedName(PREFERENCE_PAGE, key), defaultValue);
  }

  public static MailClientConfig get() {
    var builder = builder();
    // The defaults are applied to the builder before the build, so they see the untrimmed host; a
    // host of only spaces counts as blank and becomes localhost.
    if (EngineMode.isEmbeddedInDesigner()) {
      applyDesignerDefaults(builder);
    }
    return builder.toMailClientConfig();
  }

  private static void applyDesignerDefaults(Builder builder) {
    if (builder.host == null || builder.host.isBlank()) {
      builder.host("localhost");
    }
    // Only a port of exactly -1 is replaced; any other value, including 0, is kept.
    if (builder.port == -1) {
      builder.port(new MailsnagPreferences().getPort());
    }
  }

  /**
   * Timeouts are set to empty strings, which MailSessionCreator treats as blank and leaves out.
   * The host is trimmed later by toMailClientConfig.
   */
  public static Builder builder(IConfiguration config) {
    return MailClientConfig.create()
        .host(config.getOrDefault(MailConstants.Property.HOST_NAME))
        .port(config.getOrDefault(MailConstants.Property.PORT, int.class))
        .user(config.getOrDefault(MailConstants.Property.USER))
        .password(config.getOrDefault(MailConstants.Property.PASSWORD))
        .encryption(config.getOrDefault(MailConstants.Property.ENCRYPTION_METHOD, EmailEncryption.class))
        .sslUseKey(config.getOrDefault(MailConstants.Property.SSL_USE_KEY, boolean.class))
        .sslKeyAlias(config.getOrDefault(MailConstants.Property.SSL_KEY_ALIAS))
        .connectionTimeout("")
        .timeout("")
        .from(config.getOrDefault(MailConstants.Property.SENDER_ADDRESS))
        .sessionProperties(config.getMap(MailConstants.Property.SESSION_PROPERTIES))
        .maxConcurrentSendings(config.getOrDefault(MailConstants.Property.MAX_CONCURRENT_SENDINGS, int.class));
  }

  /**
   * Uses the process-wide configuration instance; the other overload takes the configuration as a
   * parameter.
   */
  public static Builder builder() {
    IConfiguration config = IConfiguration.instance();
    return builder(config);
  }
}
