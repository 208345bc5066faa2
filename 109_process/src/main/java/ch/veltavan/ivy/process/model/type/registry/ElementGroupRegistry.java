/*
 * Keeps the element groups in one static list, seeded with seven built-in groups when the class
 * loads; later registerGroup calls append in call order, and all() returns that live list itself.
 */
package ch.veltavan.ivy.process.model.type.registry;

import ch.veltavan.ivy.process.model.type.ElementGroup;

import java.util.ArrayList;
import java.util.List;

public class ElementGroupRegistry {

  static List<ElementGroup> groups = new ArrayList<>();

  static {
    registerGroup(ElementGroup.EVENT_START_GROUP_ID, "Start Events");
    registerGroup(ElementGroup.EVENT_INTERMEDIATE_GROUP_ID, "Intermediate Events");
    registerGroup(ElementGroup.EVENT_END_GROUP_ID, "End Events");
    registerGroup(ElementGroup.GATEWAY_GROUP_ID, "Gateways");
    registerGroup(ElementGroup.ACTIVITY_GROUP_ID, "Workflow Activities");
    registerGroup(ElementGroup.INTERFACE_ACTIVITY_GROUP_ID, "Interface Activities");
    registerGroup(ElementGroup.BPMN_ACTIVITY_GROUP_ID, "BPMN Activities");
  }

  public static void registerGroup(String id, String name) {
    // Ids are not checked for duplicates, so registering one twice yields two entries.
    groups.add(new ElementGroupIml(id, name));
  }

  public static List<ElementGroup> all() {
    return groups;
  }

}
