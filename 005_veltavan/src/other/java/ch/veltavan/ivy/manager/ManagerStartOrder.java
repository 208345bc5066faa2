/*
 * Records managers together with the classes named in their StartAfter annotations and derives a
 * start order from them. Each round takes every manager with no remaining dependencies, appends
 * those managers to the order and removes them from the others' dependency sets. Class
 * dependencies are resolved to registered instances each time an order is computed, so every named
 * class must have a registered instance by then. The stop order is the start order reversed.
 */
package ch.veltavan.ivy.manager;

import ch.veltavan.ivy.manager.restricted.StartAfter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ManagerStartOrder
{
  /**
   * Keyed by concrete class, so register rejects a second instance of the same class.
   */
  private final Map<Class<? extends IManager>, Set<Class<? extends IManager>>> managerDependencies = new ConcurrentHashMap<>();
  private final Set<IManager> managers = ConcurrentHashMap.newKeySet();

  public List<IManager> startOrder()
  {
    ArrayList<IManager> startOrder = new ArrayList<>();
    Map<IManager, Set<IManager>> dependencies = resolveDependencies();
    // Checked before ordering: no manager may list an AsyncManager instance among its
    // dependencies.
    checkNoManagerDependsOnAsynchManager(dependencies);

    Set<IManager> noDependencies;
    do
    {
      // Example: A after B, B after C, C with none gives C in round one, B in round two and A in
      // round three, so the order is C, B, A. Managers freed in the same round follow HashMap
      // iteration order.
      noDependencies = getManagerWithoutDependencies(dependencies);
      startOrder.addAll(noDependencies);
      removeFromDependencies(dependencies, noDependencies);
    }
    while (!noDependencies.isEmpty());
    // Entries left over mean every remaining manager still waits on another, as with a cycle where
    // A is after B and B is after A.
    if (!dependencies.isEmpty())
    {
      throw new IllegalStateException("The following manager dependencies could not be resolved "+dependencies.keySet());
    }
    return startOrder;
  }

  private void checkNoManagerDependsOnAsynchManager(Map<IManager, Set<IManager>> dependencies)
  {
    for (Map.Entry<IManager, Set<IManager>> entry : dependencies.entrySet())
    {
      IManager manager = entry.getKey();
      Set<IManager> managerDeps = entry.getValue();
      for (IManager dependentManager : managerDeps)
      {
        if (AsyncManager.class.isInstance(dependentManager))
        {
          throw new IllegalStateException("It is not allowed that manager "+manager+" depends on an " +
                  "IAsyncManager: "+dependentManager);
        }
      }
    }
  }

  public Set<IManager> registered()
  {
    return managers;
  }

  public List<IManager> stopOrder()
  {
    // Recomputes the whole start order, so the same IllegalStateExceptions can be thrown here.
    List<IManager> stopOrder = startOrder();
    Collections.reverse(stopOrder);
    return stopOrder;
  }

  private Map<IManager, Set<IManager>> resolveDependencies()
  {
    HashMap<IManager, Set<IManager>> dependencies = new HashMap<>();
    for (var entry : managerDependencies.entrySet())
    {
      // Builds new mutable sets on each call, so the ordering loop can empty them without changing
      // managerDependencies.
      dependencies.put(getInstanceOf(entry.getKey()), getInstancesOf(entry.getValue()));
    }
    return dependencies;
  }

  private static Set<IManager> getManagerWithoutDependencies(Map<IManager, Set<IManager>> dependencies)
  {
    return dependencies.entrySet().stream()
            .filter(entry -> entry.getValue().isEmpty())
            .map(Map.Entry::getKey)
            .collect(Collectors.toCollection(LinkedHashSet::new)); // retain order
  }

  private Set<IManager> getInstancesOf(Set<Class<? extends IManager>> managerClasses)
  {
    return managerClasses.stream().map(this::getInstanceOf)
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private IManager getInstanceOf(Class<? extends IManager> managerClass)
  {
    // Matches with isInstance, so a dependency on an interface or superclass resolves to any
    // registered instance of it; with several matches, which one is picked is not defined.
    return managers.stream()
            .filter(managerClass::isInstance)
            .findAny()
            .orElseThrow(() -> new IllegalStateException("No instance found for manager class "+managerClass));
  }

  private static void removeFromDependencies(Map<IManager, Set<IManager>> dependencies,
          Set<IManager> noDependencies)
  {
    noDependencies.forEach(dependencies::remove);
    // Removes the finished managers as keys and from every remaining dependency set, freeing
    // managers for the next round.
    dependencies.values().forEach(dependencyList -> dependencyList.removeAll(noDependencies));
  }

  public void register(IManager manager)
  {
    if (managerDependencies.containsKey(manager.getClass()))
    {
      throw new IllegalStateException("Manager '"+manager.getName()+"' is already registred.");
    }
    Set<Class<? extends IManager>> dependencies = getDependencies(manager.getClass());
    managerDependencies.put(manager.getClass(), dependencies);
    managers.add(manager);
  }

  private static Set<Class<? extends IManager>> getDependencies(Class<? extends IManager> managerClass)
  {
    StartAfter startAfter = managerClass.getAnnotation(StartAfter.class);
    if (startAfter==null)
    {
      // The immutable empty set is only read, because getInstancesOf copies into a new set.
      return Set.of();
    }
    return new LinkedHashSet<>(List.of(startAfter.value()));
  }

  public Stream<Class<? extends IManager>> allManagerDependencies()
  {
    return managerDependencies.values().stream().flatMap(Collection::stream);
  }

}
