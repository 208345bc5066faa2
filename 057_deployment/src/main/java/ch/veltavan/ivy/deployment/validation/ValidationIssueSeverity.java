/*
 * The three severities a validation issue can have, from warning through exception.
 */
package ch.veltavan.ivy.deployment.validation;

public enum ValidationIssueSeverity
{
  WARNING,
  ERROR,
  EXCEPTION
}
