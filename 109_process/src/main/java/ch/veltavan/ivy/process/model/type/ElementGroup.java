package ch.veltavan.ivy.process.model.type;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.type.registry.ElementGroupRegistry;

import java.util.List;

/**
 * Element groupings of element types for Business Processes, Web Service Processes and CallableSubProcesses.
 */
public interface ElementGroup {

  /** Id of group holding start events */
  static final String EVENT_START_GROUP_ID = "event-start-group";

  /** Id of group holding intermediate events */
  static final String EVENT_INTERMEDIATE_GROUP_ID = "event-intermediate-group";

  /** Id of group holding end events */
  static final String EVENT_END_GROUP_ID = "event-end-group";

  /**
   * Id of group holding gateways
   */
  static final String GATEWAY_GROUP_ID = "gateway-group";

  /**
   * Id of group holding Workflow Activities
   */
  static final String ACTIVITY_GROUP_ID = "activity-group";

  /**
   * Id of group holding Interface Activities
   */
  static final String INTERFACE_ACTIVITY_GROUP_ID = "interface-activity-group";

  /**
   * Id of group holding BPMN activities
   */
  static final String BPMN_ACTIVITY_GROUP_ID = "bpmn-activity-group";

  /**
   * Id of group holding elements that cannot be grouped differently
   */
  static final String NO_GROUP_ID = "no-group";

  /**
   * @return unique identifier
   */
  String id();

  /**
   * @return the display name of the group
   */
  String name();

  /**
   * @param kind kind of process where elements will be created in/processed
   * @return list of element types for the given {@code kind} belonging to this group
   */
  List<TypeInfo> types(ProcessKind kind);

  /**
   * @return list of all possible groups
   */
  static List<ElementGroup> all() {
    // Returns the registry's live list, not a copy, in registration order. The seven built-in
    // groups come first; NO_GROUP_ID is not among them unless something registers it later.
    return ElementGroupRegistry.all();
  }
}
