package ch.veltavan.ivy.process.model.type.registry;

/**
 * How a process element behaves.
 */
public enum ElementKind {

  /**
   * Initiate the invocation of a classical business process, web service or callable sub-process.
   */
  EVENT_START,

  /**
   * Terminate the flow of a business process, web service or callable sub-process.
   */
  EVENT_END,

  /**
   * Observes a single input and simply triggers all output connections.
   */
  EVENT_INTERMEDIATE,

  EVENT_BOUNDARY,

  /**
   * In contrast to events, gateways can have multiple incoming connections.
   */
  GATEWAY,

  /**
   * Instead of events and gateways, activities modify the ProcessContext by assigning new values to its data.
   */
  ACTIVITY;
}
