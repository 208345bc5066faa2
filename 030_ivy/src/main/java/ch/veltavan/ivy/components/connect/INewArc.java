package ch.veltavan.ivy.components.connect;

import ch.veltavan.ivy.components.ZField;

import java.util.Locale;

/**
 * Command result describing a newly created arc.
 */
public interface INewArc {
  /**
   * @return the main arc field
   */
  ZField getArcField();

  /**
   * @return a string describing this newly created arc
   */
  String toDisplayString(String newGate, Locale locale);

  /**
   * Sets the id of the created arc.
   */
  void setId(String id);
}
