package ch.veltavan.awtExt.bpmnIcons;

/**
 * The kinds of BPMN events; they differ in the border of the event circle.
 */
public enum EventTypes
{
  /** thin single border */
  START_EVENT,
  /** double border */
  INTERMEDIATE_EVENT,
  /** thick border */
  END_EVENT;
}
