/*
 * Describes the keys, defaults, descriptions, examples and key order of the mail server YAML
 * configuration as annotated public fields, from which its schema is built. The top-level class
 * holds the on/off switch and the Server block, and the nested classes describe the Server block,
 * its password provider, its mail session properties and its SSL client key. Field names serve as
 * the YAML keys unless a JsonProperty name overrides them.
 */
package ch.veltavan.ivy.mail.schema.impl;

import ch.veltavan.ivy.config.schema.yaml.Password;
import ch.veltavan.ivy.mail.impl.MailEncryption;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Condition;
import io.github.axonivy.json.schema.annotations.Examples;

/**
 * No shown code reads these fields; their names, types and annotations carry the schema, so unused
 * warnings are suppressed.
 */
@SuppressWarnings("unused")
public class MailServerSchema
{
  @JsonPropertyDescription("Whether mails should be sent or not")
  @JsonProperty(defaultValue = "true")
  public Boolean Enabled;

  @JsonPropertyDescription("All mails will be sent via this mail server")
  public ServerSchema Server;

  /**
   * Only these five keys get a fixed order; the other Server keys follow after them.
   */
  @JsonPropertyOrder({"Host", "Port", "MailAddress", "User", "Password"})
  public static class ServerSchema
  {
    @JsonPropertyDescription("Mail server host name or IP address")
    public String Host;

    @JsonPropertyDescription("Mail server port")
    @JsonProperty(defaultValue = "-1")
    public Integer Port;

    @JsonPropertyDescription("Email address that will be used for emails sent by the server (e.g. task notification emails)")
    @JsonProperty(defaultValue = "noreply@ivyserver.local")
    public String MailAddress;

    @JsonProperty(defaultValue = "guest")
    public String User;

    @JsonPropertyDescription("The password for the mail user")
    @Password
    public String Password;

    @JsonPropertyDescription("A password provider set the password on the mail session from an external resource")
    public PasswordProviderSchema PasswordProvider;

    @JsonProperty(defaultValue = "NONE")
    public MailEncryption EncryptionMethod;

    @JsonPropertyDescription("Additional properties which will be set on the mail session\n"
            + "Read https://javaee.github.io/javamail/docs/api/com/sun/mail/smtp/package-summary.html")
    public SessionPropertiesSchema SessionProperties;

    @JsonPropertyDescription("Specifies the maximum number of emails that can be sent concurrently\n"
            + "[restart required]")
    @JsonProperty(defaultValue = "10")
    public Integer MaxConcurrentSendings;

    @JsonPropertyDescription("Certificates are to be stored in the Ivy keystore (default: configuration/keystore.p12; see below at SSL / Client), with the alias defined below.")
    public SslSchema SSL;
  }

  /**
   * Open to extra keys so a provider can carry its own settings, such as the Config block tied to
   * Name below.
   */
  @AdditionalProperties
  public static class PasswordProviderSchema
  {
    @JsonPropertyDescription("Name of the password provider")
    @Examples("office365-oauth2")
    @Condition(
            ifConst = "office365-oauth2",
            thenProperty = "Config",
            thenRef = "/ivy/${config.version}/mail-password-provider-office365-oauth2.json")
    public String Name;
  }

  /**
   * Open to any further session keys; only this one is declared with a type.
   */
  @AdditionalProperties
  public static class SessionPropertiesSchema
  {
    /**
     * The dotted key cannot be a Java field name, so the field is mapped to it explicitly.
     */
    @JsonProperty("mail.smtp.auth.xoauth2.disable")
    public Boolean xOauth2Disable;
  }

  public static class SslSchema
  {
    @JsonPropertyDescription("Specifies whetere a client certificate should be used for authentication")
    public Boolean UseKey;

    @JsonPropertyDescription("Specifies the alias of the client certificate in the Ivy keystore.")
    public String KeyAlias;
  }
}
