package ch.veltavan.ivy.application;

/**
 * Relation between process model versions through their libraries.
 */
public enum ProcessModelVersionRelation
{
  /** The versions that a version requires. */
  REQUIRED,

  /** The versions that require a version. */
  DEPENDENT;
}
