/*
 * Computes the order in which registered managers start and stop from their StartAfter
 * annotations. register records each manager instance together with the classes its annotation
 * names. startOrder maps those classes back to registered instances and sorts the instances so
 * that every manager follows all the managers it names; stopOrder is the same list reversed. Both
 * are rebuilt from the registrations on every call.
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
   * Keyed by the exact runtime class of each registered manager; the value holds the classes from
   * its StartAfter annotation, empty when it has none.
   */
  private final Map<Class<? extends IManager>, Set<Class<? extends IManager>>> managerDependencies = new ConcurrentHashMap<>();
  private final Set<IManager> managers = ConcurrentHashMap.newKeySet();

  /**
   * Repeatedly takes the managers whose dependency set is empty, appends them and strikes them
   * from the remaining sets. Example: A with no annotation, B after A and C after B give the
   * rounds {A}, {B}, {C}, then an empty round ends the loop with A, B, C. Managers found in the
   * same round follow the hash map's iteration order, not registration order.
   */
  public List<IManager> startOrder()
  {
    var startOrder = new ArrayList<IManager>();
    var dependencies = resolveDependencies();
    checkNoManagerDependsOnAsynchManager(dependencies);
    
    Set<IManager> noDependencies;
    do
    {
      noDependencies = getManagerWithoutDependencies(dependencies);
      startOrder.addAll(noDependencies);
      removeFromDependencies(dependencies, noDependencies);
    }
    while(!noDependencies.isEmpty());
    
    // Entries left over wait on each other, as with A after B and B after A, so no order exists
    // for them.
    if (!dependencies.isEmpty())
    {
      throw new IllegalStateException("The following manager dependencies could not be resolved "+dependencies.keySet());
    }
    return startOrder;
  }

  private void checkNoManagerDependsOnAsynchManager(Map<IManager, Set<IManager>> dependencies) {
    for(var entry : dependencies.entrySet()){
      var manager = entry.getKey();
      var managerDeps = entry.getValue();
      for(var dependentManager : managerDeps) {
        if (AsyncManager.class.isInstance(dependentManager)) {
          throw new IllegalStateException(
            "It is not allowed that manager "+manager+" depends on an IAsyncManager: "+dependentManager);
          }
      }
    }
  }

  public Set<IManager> registered()
  {
    return this.managers;
  }

  public List<IManager> stopOrder()
  {
    List<IManager> startOrder = startOrder();
    Collections.reverse(startOrder);
    return startOrder;
  }

  /**
   * Builds fresh mutable sets on every call, because removeFromDependencies empties them and a
   * registered set may be an immutable Set.of.
   */
  private Map<IManager, Set<IManager>> resolveDependencies()
  {
    var resolvedDependencies = new HashMap<IManager, Set<IManager>>();
    for(var dep : managerDependencies.entrySet())
    {
      resolvedDependencies.put(getInstanceOf(dep.getKey()), getInstancesOf(dep.getValue()));
    }
    return resolvedDependencies;
  }

  private static Set<IManager> getManagerWithoutDependencies(Map<IManager, Set<IManager>> dependencies)
  {
    return dependencies.entrySet().stream()
      .filter(e -> e.getValue().isEmpty())
      .map(e -> e.getKey())
      .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private Set<IManager> getInstancesOf(Set<Class<? extends IManager>> managerClasses)
  {
  return managerClasses.stream()
    .map(this::getInstanceOf)
    .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Takes any registered manager assignable to the class, so a subclass instance satisfies a
   * dependency on its superclass; throws when none is registered.
   */
  private IManager getInstanceOf(Class<? extends IManager> managerClass)
  {
    return
      managers.stream()
      .filter(managerClass::isInstance)
      .findAny()
      .orElseThrow(()-> new IllegalStateException("No instance found for manager class "+managerClass));
  }

  private static void removeFromDependencies(Map<IManager, Set<IManager>> dependencies, Set<IManager> noDependencies)
  {
    noDependencies.forEach(dependencies::remove);
    dependencies.values().forEach((dependencyList) -> dependencyList.removeAll(noDependencies));
  }

  /**
   * A second manager of the same exact class is rejected, while instances of different subclasses
   * can be registered side by side.
   */
  public void register(IManager manager)
  {
    if (managerDependencies.containsKey(manager.getClass()))
    {
      throw new IllegalStateException("Manager '"+manager.getName()+"' is already registred.");
    }
    var dependencies = getDependencies(manager.getClass());
    managerDependencies.put(manager.getClass(), dependencies);
    managers.add(manager);
  }

  private static Set<Class<? extends IManager>> getDependencies(Class<? extends IManager> managerClass)
  {
    var startAfter = managerClass.getAnnotation(StartAfter.class);
    if (startAfter == null)
    {
      return Set.of();
    }
    return new LinkedHashSet<>(List.of(startAfter.value()));
  }

  /**
   * May hold the same class more than once when several managers name it.
   */
  public Stream<Class<? extends IManager>> allManagerDependencies()
  {
    return managerDependencies
      .values().stream()
      .flatMap(Collection::stream);
  }
}
