package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.process.IProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes processes by identifier, where several processes may share one identifier. Each list
 * keeps insertion order without duplicates, and an emptied list is dropped, so every stored list
 * holds at least one entry. Public methods lock the instance, and the private remove runs only
 * inside them.
 */
class IdentifierCache {

  private Map<String, List<IProcess>> cachedProcesses = new HashMap<>();
  
  synchronized void add(IProcess process) {
    List<IProcess> processes = cachedProcesses.get(process.getIdentifier());
    if (processes == null) {
      processes = new ArrayList<>();
      cachedProcesses.put(process.getIdentifier(), processes);
    }
    if (!processes.contains(process)) {
      processes.add(process);
    }
  }

  /**
   * Takes the identifier explicitly because the process may already report a new one and would
   * otherwise be looked up under the wrong key.
   */
  synchronized void removeOldId(String oldIdentifier, IProcess processToRemove) {
    remove(oldIdentifier, processToRemove);
  }

  synchronized IProcess get(String identifier) {
    List<IProcess> processes = cachedProcesses.get(identifier);
    if (processes == null) {
      return null;
    }
    // The last one added wins, e.g. adding A then B under "x" returns B; the list is never empty
    // here.
    return processes.get(processes.size() - 1);
  }

  synchronized List<IProcess> getAll(String identifier) {
    List<IProcess> all = cachedProcesses.get(identifier);
    if (all == null) {
      return Collections.emptyList();
    }
    // A copy, so callers can iterate while other threads change the cache.
    return Collections.unmodifiableList(new ArrayList<>(all));
  }

  synchronized void clear() {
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
