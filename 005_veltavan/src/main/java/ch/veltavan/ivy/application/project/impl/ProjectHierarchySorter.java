/*
 * Orders projects so that each one comes after every project it requires, using repeated passes
 * over the remaining projects.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.Project;

import java.util.LinkedList;
import java.util.List;

public class ProjectHierarchySorter {

  private final List<Project> unsortedList;
  private final List<Project> sortedList;

  protected ProjectHierarchySorter(List<Project> unsortedList) {
    this.unsortedList = new LinkedList<>(unsortedList);
    this.sortedList = new LinkedList<>();
  }

  public static List<Project> sortByHierarchy(List<Project> unsortedList) {
    if (unsortedList.isEmpty()) {
      return List.of();
    }
    return new ProjectHierarchySorter(unsortedList).sortByHierachy();
  }

  protected List<Project> sortByHierachy() {
    // Each pass moves every project whose required projects are all sorted already, and the loop
    // stops after a pass moves nothing. For example, with [A, B] where A requires B, pass one
    // skips A and adds B, pass two adds A, giving [B, A]. Projects never placed, such as those in
    // a cycle, are appended in their input order.
    boolean changed = true;
    while (changed) {
      changed = false;
      for (Project entryDepende : new LinkedList<>(unsortedList)) {
        changed |= addEntryToMap(entryDepende);
      }
    }
    sortedList.addAll(unsortedList);
    return sortedList;
  }

  private boolean addEntryToMap(Project entry) {
    boolean found = false;
    // A null entry is dropped without being placed.
    if (entry == null) {
      unsortedList.remove(entry);
    } else if (sortedList.containsAll(entry.allRequiredProjects().toList())) {
      found = true;
      sortedList.add(entry);
      unsortedList.remove(entry);
    }
    return found;
  }

}
