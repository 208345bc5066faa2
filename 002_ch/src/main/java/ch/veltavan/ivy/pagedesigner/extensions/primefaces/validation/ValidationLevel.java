/*
 * Severity levels; their declaration order sets how ValidationResult objects are ordered.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation;

public enum ValidationLevel
{
  INFORMATION, WARNING, ERROR
}
