package ch.veltavan.ivy.bpmn2.modeller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.bpmn2.Lane;
import org.eclipse.bpmn2.LaneSet;

/**
 * Extracts all names of {@link org.eclipse.bpmn2.Lane}s 
 * from {@link org.eclipse.bpmn2.Process processes}.
 */
class RoleNameExtractor {

  private ConverterEnvironment env;

  RoleNameExtractor(ConverterEnvironment environment) {
    this.env = environment;
  }

  /**
   * 
   * @return all required roles from swimlanes/lanes.
   *          Or null when option {@link ModellerImportOptions#isCreateRolesForLanes()} is not enabled.
   */
  public Set<String> getRoleNamesFromLanes() {
    // Returns null, not an empty set, when disabled. Callers must tell the two apart.
    if (!env.getOptions().isCreateRolesForLanes()) {
      return null;
    }

    Set<String> roleNames = findAllLanesNames(env.getBpmnModel().getProcesses());
    return roleNames;
  }

  private Set<String> findAllLanesNames(List<org.eclipse.bpmn2.Process> processes) {
    // The set merges duplicate lane names across processes, and a null name is kept once. The
    // order is undefined.
    Set<String> allLanes = new HashSet<String>();
    
    for (org.eclipse.bpmn2.Process process : processes) {
      List<LaneSet> laneSets = process.getLaneSets();
      for (LaneSet laneSet : laneSets) {
        // Only the lanes directly in each lane set are read.
        for (Lane lane : laneSet.getLanes()) {
          allLanes.add(lane.getName());
        }
      }
    }
    return allLanes;
  }

}
