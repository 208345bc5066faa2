/*
 * Keeps, for each process identifier, a list of the processes that share it, in the order they
 * were added, and lookups by identifier return the most recently added one. Every non-private
 * method synchronizes on the cache, and the private remove relies on its callers already holding
 * that lock. An identifier whose list becomes empty is dropped, so a missing key always means no
 * process.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentifierCache {

  private final Map<String, List<IProcess>> cachedProcesses = new HashMap<>();

  synchronized void add(IProcess process) {
    List<IProcess> processes = cachedProcesses.get(process.getIdentifier());
    if (processes == null) {
      processes = new ArrayList<>();
      this.cachedProcesses.put(process.getIdentifier(), processes);
    }
    // The duplicate check uses equals, so adding a process again, for example after a reload,
    // keeps its earlier position instead of listing it twice.
    if (!processes.contains(process)) {
      processes.add(process);
    }
  }

  synchronized void removeOldId(String oldIdentifier, IProcess processToRemove) {
    remove(oldIdentifier, processToRemove);
  }

  synchronized IProcess get(String identifier) {
    List<IProcess> processes = cachedProcesses.get(identifier);
    if (processes == null) {
      return null;
    }
    // The list is never empty here because remove deletes emptied lists, so getLast returns the
    // latest added process for this identifier.
    return processes.getLast();
  }

  synchronized List<IProcess> getAll(String identifier) {
    List<IProcess> all = cachedProcesses.get(identifier);
    if (all == null) {
      return Collections.emptyList();
    }
    // Returns a read-only copy, so later adds or removes do not show through to a caller's list.
    return Collections.unmodifiableList(new ArrayList<>(all));
  }

  public synchronized void clear() {
    cachedProcesses.clear();
  }

  synchronized void remove(IProcess processToRemove) {
    remove(processToRemove.getIdentifier(), processToRemove);
  }

  private void remove(String identifier, IProcess process) {
    List<IProcess> processes = cachedProcesses.get(identifier);
    if (processes == null) {
      return;
    }
    processes.remove(process);
    if (processes.isEmpty()) {
      cachedProcesses.remove(identifier);
    }
  }
}
