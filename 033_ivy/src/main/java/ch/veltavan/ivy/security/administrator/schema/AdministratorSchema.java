/*
 * Describes one administrator entry for JSON schema generation, giving each property a description
 * and examples. Field names are capitalized to match the keys AdministratorService.Config reads
 * and writes: Password, Email, FullName, and Language with Content and Formatting.
 */
package ch.veltavan.ivy.security.administrator.schema;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import io.github.axonivy.json.schema.annotations.Examples;

/**
 * Configuration schema to set up administrators
 */
public class AdministratorSchema
{

  @JsonPropertyDescription(value = """
          For security reasons, please hash the password(s) using "${hash:mySecret}"
          The real password cannot be recovered from the hash.""")
  @Examples("\"${hash:mySecret}\"")
  public String Password;

  @JsonPropertyDescription(value = "Will be used to send info mails like license expiration")
  public String Email;

  @JsonPropertyDescription(value = "Used to display a nice name for this user")
  public String FullName;

  @JsonPropertyDescription(value = "Used to define the administrator language")
  public LanguageSchema Language;

  /**
   * Nested object for the Language key. Both values are locale strings such as de_CH.
   */
  public static class LanguageSchema
  {
    @JsonPropertyDescription(value = "Content is displayed in this language if the content exists in this language.")
    @Examples(value = {"en", "de"})
    public String Content;

    @JsonPropertyDescription(value = "Data like numbers, dates, times and much more are formatted according to this language.")
    @Examples(value = {"en", "en_GB", "en_US", "de", "de_CH", "de_AT", "de_DE"})
    public String Formatting;
  }
}
