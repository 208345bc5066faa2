/*
 * Kinds of connector point: ordinary flow, embedded, call, background and error.
 */
package ch.veltavan.ivy.bpm.engine.internal.model.connector;

public enum ConnectorPointType {
  FLOW,
  EMBEDDED,
  CALL,
  BACKGROUND,
  ERROR
}
