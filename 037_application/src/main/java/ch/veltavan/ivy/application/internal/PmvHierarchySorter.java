/*
 * Orders process model versions so that each appears after every version it requires, by repeating
 * passes over the remaining list and moving a version once all its required versions are already
 * sorted. Passes stop when one moves nothing. Versions still left, for example those in a cycle or
 * requiring a version missing from the input, are appended in their original order; null entries
 * are dropped. For A requiring B and input [A, B], the first pass moves B, the second moves A,
 * giving [B, A].
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;

import java.util.LinkedList;
import java.util.List;

public class PmvHierarchySorter {

  private final List<IProcessModelVersion> unsortedList;
  private final List<IProcessModelVersion> sortedList;

  protected PmvHierarchySorter(List<IProcessModelVersion> unsortedList) {
    this.unsortedList = new LinkedList<>(unsortedList);
    sortedList = new LinkedList<>();
  }

  public static List<IProcessModelVersion> sortByHierarchy(List<IProcessModelVersion> unsortedList) {
    if (unsortedList == null || unsortedList.isEmpty()) {
      return List.of();
    }
    return new PmvHierarchySorter(unsortedList).sortByHierachy();
  }

  protected List<IProcessModelVersion> sortByHierachy() {
    boolean changed = true;
    while (changed) {
      changed = false;
      // Iterates over a copy because addEntryToMap removes entries from unsortedList during the
      // pass.
      for (IProcessModelVersion pmv : new LinkedList<>(unsortedList)) {
        changed |= addEntryToMap(pmv);
      }
    }
    sortedList.addAll(unsortedList);
    return sortedList;
  }

  private boolean addEntryToMap(IProcessModelVersion pmv) {
    boolean found = false;
    if (pmv == null) {
      // Dropping a null entry does not count as a change, so it cannot keep the loop running.
      unsortedList.remove(pmv);
    } else if (sortedList.containsAll(getRelatedPmvs(pmv))) {
      found = true;
      sortedList.add(pmv);
      unsortedList.remove(pmv);
    }
    return found;
  }

  protected List<IProcessModelVersion> getRelatedPmvs(IProcessModelVersion pmv) {
    return pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
  }
}
