package ch.veltavan.ivy;

/**
 * Represents an service that handles persistency.
 */
public enum PersistencyService
{
  /** Usual Ivy System DB service */
  SYSTEM_DB,
  /** Ivy Resource service */
  RESOURCE
}
