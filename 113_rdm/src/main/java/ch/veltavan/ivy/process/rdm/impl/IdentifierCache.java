/*
 * Maps each process identifier to the list of processes that currently carry it, so several
 * processes may share one identifier. Every method except the private remove is synchronized on
 * the cache instance, and that private remove runs only from synchronized callers. A key is
 * dropped as soon as its list becomes empty, so any list found in the map holds at least one
 * process.
 */
package ch.veltavan.ivy.process.rdm.impl;

import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches processes by their identifier.
 * conflicts are allowed and possible.
 *
 */
public class IdentifierCache
{
  private final Map<String, List<IProcess>> cachedProcesses = new HashMap<>();

  synchronized void add(IProcess process)
  {
    List<IProcess> processes = cachedProcesses.get(process.getIdentifier());
    if (processes == null)
    {
      processes = new ArrayList<>();
      cachedProcesses.put(process.getIdentifier(), processes);
    }
    // Adding the same process twice is ignored; contains uses the equals of IProcess.
    if (!processes.contains(process))
    {
      processes.add(process);
    }
  }

  synchronized void removeOldId(String oldIdentifier, IProcess processToRemove)
  {
    remove(oldIdentifier, processToRemove);
  }

  synchronized IProcess get(String identifier)
  {
    List<IProcess> processes = cachedProcesses.get(identifier);
    if (processes == null)
    {
      return null;
    }
    // Lists in the map are never empty, so the index is at least zero; after adding P1 then P2
    // under "a", get("a") yields P2.
    return processes.get(processes.size() - 1); // the most recently added process
  }

  synchronized List<IProcess> getAll(String identifier)
  {
    List<IProcess> all = cachedProcesses.get(identifier);
    if (all == null)
    {
      return Collections.emptyList();
    }
    // Returns a copy, so callers can iterate it outside the lock while add or remove keep changing
    // the stored list.
    return Collections.unmodifiableList(new ArrayList<>(all));
  }

  public synchronized void clear()
  {
    cachedProcesses.clear();
  }

  synchronized void remove(IProcess processToRemove)
  {
    remove(processToRemove.getIdentifier(), processToRemove);
  }

  private void remove(String identifier, IProcess process)
  {
    List<IProcess> processes = cachedProcesses.get(identifier);
    if (processes == null)
    {
      return;
    }
    processes.remove(process);
    if (processes.isEmpty())
    {
      cachedProcesses.remove(identifier);
    }
  }
}
