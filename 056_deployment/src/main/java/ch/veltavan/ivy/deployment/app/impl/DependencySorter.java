/*
 * Orders projects so that a project whose existing version requires other versions comes after
 * them. Entries are moved out of the input map, which is changed in place, over repeated passes
 * until a pass moves nothing. The result lists the dependency-ordered entries first, then entries
 * without an existing version, then whatever could never be placed, such as entries in a cycle or
 * whose requirements lie outside the input.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.deployment.impl.ProcessModelVersionCreator;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class DependencySorter
{
  private final Map<ProjectLocation, ProcessModelVersionCreator> unsortedMap;
  private final Map<ProjectLocation, ProcessModelVersionCreator> sortedMap;
  private final Map<ProjectLocation, ProcessModelVersionCreator> notExistingPmvMap;

  public DependencySorter(Map<ProjectLocation, ProcessModelVersionCreator> unsortedMap)
  {
    this.unsortedMap = unsortedMap;
    sortedMap = new LinkedHashMap<>();
    notExistingPmvMap = new LinkedHashMap<>();
  }

  /**
   * Example: A requires B, both existing. Pass one sees A first, but B is not yet sorted so A
   * stays; B has no requirements and moves. Pass two moves A. Pass three moves nothing, giving the
   * order B, A.
   */
  public Map<ProjectLocation, ProcessModelVersionCreator> sortByDependencies()
  {
    var changed = true;

    while (changed)
    {
      changed = false;
      // Iterates over a copy because moveEntry removes from unsortedMap during the loop.
      for (var entry : new LinkedHashMap<>(unsortedMap).entrySet())
      {
        changed |= addEntryToMap(entry);
      }
    }

    sortedMap.putAll(notExistingPmvMap);
    sortedMap.putAll(unsortedMap);

    return sortedMap;
  }

  private boolean addEntryToMap(Map.Entry<ProjectLocation, ProcessModelVersionCreator> entry)
  {
    var found = false;
    var pmv = entry.getValue().getExistingPmv();
    if (pmv == null)
    {
      found = true;
      moveEntry(entry, notExistingPmvMap);
    }
    else
    {
      var allRelatedPMVs = pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
      if (relatedPmvsInSortedMap(allRelatedPMVs))
      {
        found = true;
        moveEntry(entry, sortedMap);
      }
    }
    return found;
  }

  private void moveEntry(Map.Entry<ProjectLocation, ProcessModelVersionCreator> entry, Map<ProjectLocation, ProcessModelVersionCreator> to)
  {
    to.put(entry.getKey(), entry.getValue());
    unsortedMap.remove(entry.getKey());
  }

  /**
   * An empty requirement list always matches, so versions without required versions are placed in
   * the first pass.
   */
  private boolean relatedPmvsInSortedMap(List<IProcessModelVersion> allRelatedPMVs)
  {
    return sortedMap.values().stream()
            .map(ProcessModelVersionCreator::getExistingPmv)
            .collect(Collectors.toList())
            .containsAll(allRelatedPMVs);
  }
}
