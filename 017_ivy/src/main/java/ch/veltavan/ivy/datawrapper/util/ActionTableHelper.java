/*
 * Converts process-model mappings into AssignmentDescription values in the same order, passing
 * each mapping's left and right side, in that order, to the constructor. The result comes back
 * either as a new list or as an array.
 */
package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.process.model.element.value.Mapping;

import java.util.ArrayList;
import java.util.List;

public class ActionTableHelper {

  public static List<AssignmentDescription> toAssignments(List<Mapping> mappings) {
    List<AssignmentDescription> assignments = new ArrayList<AssignmentDescription>();
    for (Mapping mapping : mappings) {
      assignments.add(new AssignmentDescription(mapping.getLeftSide(), mapping.getRightSide()));
    }
    return assignments;
  }

  /**
   * Converts the given list of mappings to an array of assignment descriptions.
   */
  public static AssignmentDescription[] toAssignmentArray(List<Mapping> mappings) {
    // The zero-length array only supplies the element type, so toArray allocates one of the right
    // size. Empty input gives an empty array.
    return toAssignments(mappings).toArray(new AssignmentDescription[0]);
  }  
}
