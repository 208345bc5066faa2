/*
 * An immutable triple of path, severity and message. The @JsonProperty annotations let Jackson
 * serialize the private fields even though the accessors are not bean-style getters.
 */
package ch.veltavan.ivy.lsp.common.validation;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ValidationResult
{
  @JsonProperty
  private final String path;
  @JsonProperty
  private final Severity severity;
  @JsonProperty
  private final String message;

  public ValidationResult(String path, Severity severity, String message)
  {
    this.path = path;
    this.severity = severity;
    this.message = message;
  }

  public String path()
  {
    return path;
  }

  public Severity severity()
  {
    return severity;
  }

  public String message()
  {
    return message;
  }

}
