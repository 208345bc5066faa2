package ch.veltavan.ivy.lsp.common.validation;

/**
 * Severity of the quality / validation check
 */
public enum Severity
{
  /**
   * Jackson writes these by name in ValidationResult, so renaming a constant changes the JSON
   * output.
   */
  INFO, WARNING, ERROR;
}
