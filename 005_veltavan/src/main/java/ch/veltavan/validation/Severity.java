package ch.veltavan.validation;

/**
 * Instances of this class represent the severity of a validation message, EG an information.
 */
public enum Severity
{
  /** The message does not indicate a problem and just informs the user about a certain aspect of the validated input. */
  INFO,
  /**
   * The message is informal for the user but does not indicate a severe problem.
   */
  WARNING,

  /** The message indicates an error in the validated input. */
  ERROR;
}
