/*
 * Orders project locations so that each entry whose existing pmv requires other pmvs comes after
 * the entries for those pmvs. sortByDependencies scans the remaining entries again and again. Each
 * pass moves entries without a pmv to a separate map, and entries whose required pmvs are all
 * sorted into the result. It stops when a full pass moves nothing. The result lists the sorted
 * entries first, then those without a pmv, then any left over, such as entries in a cycle or
 * requiring pmvs not in the input.
 */
package ch.veltavan.ivy.deployment.internal.app;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.deployment.internal.auto.ProcessModelVersionCreator;
import ch.veltavan.ivy.deployment.internal.synch.ProjectLocation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * <p>
 * Helper class to sort auto deployment entries by dependencies.
 * </p>
 */
class DependencySorter {

  /**
   * Consumed while sorting: moved entries are removed, so the caller's map ends empty or holds
   * only the leftovers.
   */
  private final Map<ProjectLocation, ProcessModelVersionCreator> unsortedMap;
  private final Map<ProjectLocation, ProcessModelVersionCreator> sortedMap;
  private final Map<ProjectLocation, ProcessModelVersionCreator> notExistingPmvMap;

  public DependencySorter(Map<ProjectLocation, ProcessModelVersionCreator> unsortedMap) {
    this.unsortedMap = unsortedMap;
    this.sortedMap = new LinkedHashMap<>();
    this.notExistingPmvMap = new LinkedHashMap<>();
  }

  public Map<ProjectLocation, ProcessModelVersionCreator> sortByDependencies() {
    boolean changed = true;
    while (changed) {
      changed = false;
      // Iterates a copy because moveEntry removes from unsortedMap during the loop. Example: B
      // requires A and comes first; pass one keeps B and moves A, pass two moves B, pass three
      // moves nothing and ends the loop.
      for (var entry : new LinkedHashMap<>(unsortedMap).entrySet()) {
        changed |= (addEntryToMap(entry));
      }
    }
    sortedMap.putAll(notExistingPmvMap);
    sortedMap.putAll(unsortedMap);
    return sortedMap;
  }

  private boolean addEntryToMap(Map.Entry<ProjectLocation, ProcessModelVersionCreator> entry) {
    boolean found = false;
    var pmv = entry.getValue().getExistingPmv();
    if (pmv == null) {
      found = true;
      moveEntry(entry, notExistingPmvMap);
    } else {
      var allRelatedPMVs = pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
      if (relatedPmvsInSortedMap(allRelatedPMVs)) {
        found = true;
        moveEntry(entry, sortedMap);
      }
    }
    return found;
  }

  private void moveEntry(Map.Entry<ProjectLocation, ProcessModelVersionCreator> entry,
          Map<ProjectLocation, ProcessModelVersionCreator> to) {
    to.put(entry.getKey(), entry.getValue());
    unsortedMap.remove(entry.getKey());
  }

  /**
   * Uses equals-based containsAll, so an empty requirement list always passes, while a required
   * pmv absent from the input never appears and leaves its dependents among the leftovers.
   */
  private boolean relatedPmvsInSortedMap(List<IProcessModelVersion> allRelatedPMVs) {
    return sortedMap.values().stream()
            .map(ProcessModelVersionCreator::getExistingPmv)
            .collect(Collectors.toList())
            .containsAll(allRelatedPMVs);
  }
}
