package ch.veltavan.api;

/**
 * The level at which a {@link PublicAPI} member is offered to script authors.
 */
public enum IvyScriptVisibility {
  HIDDEN,
  EXPERT,
  ADVANCED,
  NOVICE
}
