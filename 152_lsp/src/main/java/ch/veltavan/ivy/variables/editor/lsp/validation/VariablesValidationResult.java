/*
 * Validation result for the variables editor that adds the name of the affected property to the
 * base result's path, severity and message.
 */
package ch.veltavan.ivy.variables.editor.lsp.validation;

import ch.veltavan.ivy.lsp.common.validation.Severity;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VariablesValidationResult extends ValidationResult {

  /**
   * Annotated so that Jackson serializes this private field, which has no bean-style getter.
   */
  @JsonProperty
  private final String property;

  public VariablesValidationResult(String path, Severity severity, String message, String property) {
    super(path, severity, message);
    this.property = property;
  }

  public String property() {
    return property;
  }
}
