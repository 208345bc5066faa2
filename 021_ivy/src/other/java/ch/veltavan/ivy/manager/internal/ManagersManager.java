/*
 * Tracks manager singletons, creates them through the global injector together with the managers
 * they must follow, and starts and stops them in dependency order. Managers enter through
 * register, which reads the StartAfter annotation of their class; AbstractManager instances call
 * register from their injected registerManager, so create only has to ask the injector for
 * instances. start turns the class graph into an instance graph, peels off layers whose
 * dependencies are met and starts them in that order; stop uses the reverse. Listeners are
 * notified around every step.
 */
package ch.veltavan.ivy.manager.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.IManagerListener;
import ch.veltavan.ivy.manager.restricted.IManagersManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ManagersManager implements IManagersManager
{
  /**
   * Maps each registered manager class to the classes it must start after; a class without
   * StartAfter maps to an empty set.
   */
  private final Map<Class<? extends IManager>, Set<Class<? extends IManager>>> managerDependencies = new HashMap<>();
  private final Set<IManager> managers = new HashSet<>();
  /**
   * Set at the beginning of start and cleared at the end of stop; while it is true, register
   * refuses new managers.
   */
  private boolean started = false;
  private final List<IManagerListener> listeners = new ArrayList<>();

  @Override
  public void register(IManager manager)
  {
    if (started)
    {
      throw new IllegalStateException("Manager '"+manager.getName()+"' can not be registred any more "
              + "because the 'Managers Manager' is already started.");
    }
    // Duplicates are detected by exact runtime class, so two instances of one class cannot both
    // register.
    if (managerDependencies.containsKey(manager.getClass()))
    {
      throw new IllegalStateException("Manager '"+manager.getName()+"' is already registred.");
    }
    Set<Class<? extends IManager>> dependencies = getDependencies(manager.getClass());
    managerDependencies.put(manager.getClass(), dependencies);
    managers.add(manager);
    callListener(l -> l.afterCreate(manager));
  }

  @Override
  public void create(Set<Class<? extends IManager>> initialManagerClasses)
  {
    LinkedHashSet<Class<? extends IManager>> createdManagers = new LinkedHashSet<>();
    createAll(createdManagers, initialManagerClasses);
    callListener(IManagerListener::afterCreateAll);
  }

  /**
   * Asks the injector for each class in toCreate, then collects every recorded dependency of any
   * registered manager not yet created and recurses on those. Example: toCreate {A} with A
   * annotated StartAfter B; A registers with dependencies {B}, so the next round creates B; if B
   * has none, the next collection is empty and recursion ends.
   */
  private void createAll(HashSet<Class<? extends IManager>> alreadyCreated, Set<Class<? extends IManager>> toCreate)
  {
    toCreate.forEach(managerClass -> DiCore.getGlobalInjector().getInstance(managerClass));
    alreadyCreated.addAll(toCreate);

    LinkedHashSet<Class<? extends IManager>> notYetCreated = managerDependencies.values().stream()
            .flatMap(Collection::stream)
            .filter(Predicate.not(alreadyCreated::contains))
            .collect(Collectors.toCollection(LinkedHashSet::new));

    if (notYetCreated.isEmpty())
    {
      return; // nothing new, stop recursion
    }
    createAll(alreadyCreated, notYetCreated);
  }

  @Override
  public void start(IProgressMonitor mon)
  {
    // One unit of work per registered manager; each start consumes one unit through its own sub
    // monitor.
    SubMonitor monitor = MonitorUtil.begin(mon, "Start managers", managers.size());
    try
    {
      started = true;
      callListener(IManagerListener::beforeStartAll);
      inStartOrder().forEach(manager -> start(manager, monitor));
      callListener(IManagerListener::afterStartAll);
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public void stop(IProgressMonitor mon)
  {
    SubMonitor monitor = MonitorUtil.begin(mon, "Stop managers", managers.size());
    try
    {
      callListener(IManagerListener::beforeStopAll);
      inStopOrder().forEach(manager -> stop(manager, monitor));
      callListener(IManagerListener::afterStopAll);
      started = false;
    }
    finally
    {
      monitor.done();
    }
  }

  @Override
  public String getName()
  {
    return "Managers Manager";
  }

  @Override
  public void addManagerListener(IManagerListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public void removeManagerListener(IManagerListener listener)
  {
    listeners.remove(listener);
  }

  private static Set<Class<? extends IManager>> getDependencies(Class<? extends IManager> managerClass)
  {
    StartAfter startAfter = findStartAfter(managerClass);
    if (startAfter == null)
    {
      return Collections.emptySet();
    }
    // Keeps the annotation's classes in declared order; a repeated class collapses to one entry.
    return new LinkedHashSet<>(List.of(startAfter.value()));
  }

  /**
   * Repeatedly takes every manager whose remaining dependency set is empty, appends them, and
   * strips them from the map and from the other managers' sets. Example: A after B, B after C
   * gives the rounds C, then B, then A, then nothing, so the order is C, B, A. Peers within one
   * round follow the map's unspecified iteration order.
   */
  private List<IManager> inStartOrder()
  {
    List<IManager> startOrder = new ArrayList<>();
    Map<IManager, Set<IManager>> dependencies = resolveDependencies();

    Set<IManager> noDependencies;
    do
    {
      noDependencies = getManagerWithoutDependencies(dependencies);
      startOrder.addAll(noDependencies);
      removeFromDependencies(dependencies, noDependencies);
    }
    while (!noDependencies.isEmpty());

    // Leftover entries could never be emptied, as with A after B and B after A; the exception
    // comes before any manager is started.
    if (!dependencies.isEmpty())
    {
      throw new IllegalStateException("The following manager dependencies could not be resolved " + dependencies.keySet());
    }
    return startOrder;
  }

  private void start(IManager manager, IProgressMonitor monitor)
  {
    callListener(l -> l.beforeStart(manager));
    manager.start(MonitorUtil.newSub(monitor, 1));
    callListener(l -> l.afterStart(manager));
  }

  private List<IManager> inStopOrder()
  {
    List<IManager> stopOrder = inStartOrder();
    // Reversing the start order stops each manager before the managers it started after.
    Collections.reverse(stopOrder);
    return stopOrder;
  }

  private void stop(IManager manager, IProgressMonitor monitor)
  {
    callListener(l -> l.beforeStop(manager));
    manager.stop(MonitorUtil.newSub(monitor, 1));
    callListener(l -> l.afterStop(manager));
  }

  private Map<IManager, Set<IManager>> resolveDependencies()
  {
    Map<IManager, Set<IManager>> dependencies= new HashMap<>();
    for (Map.Entry<Class<? extends IManager>, Set<Class<? extends IManager>>> entry : managerDependencies.entrySet())
    {
      // Throws if a dependency class has no registered instance, before any ordering is attempted.
      dependencies.put(getInstanceOf(entry.getKey()), getInstancesOf(entry.getValue()));
    }
    return dependencies;
  }

  private Set<IManager> getManagerWithoutDependencies(Map<IManager, Set<IManager>> dependencies)
  {
    return dependencies
            .entrySet().stream()
            .filter(e -> e.getValue().isEmpty())
            .map(e -> e.getKey())
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private void removeFromDependencies(Map<IManager, Set<IManager>> dependencies, Set<IManager> noDependencies)
  {
    noDependencies.forEach(dependencies::remove);
    // Changes only the fresh sets built by getInstancesOf, so managerDependencies stays untouched.
    dependencies.values().forEach(dep -> dep.removeAll(noDependencies));
  }

  private Set<IManager> getInstancesOf(Set<Class<? extends IManager>> managerClasses)
  {
    return managerClasses.stream()
            .map(this::getInstanceOf)
            .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private IManager getInstanceOf(Class<? extends IManager> managerClass)
  {
    // Matches by isInstance, so an instance of a subclass satisfies a dependency on its
    // superclass; when several instances match, findAny picks one.
    return managers.stream()
            .filter(managerClass::isInstance)
            .findAny()
            .orElseThrow(() -> new IllegalStateException("No instance found for manager class "+managerClass));
  }

  private void callListener(Consumer<IManagerListener> notifier)
  {
    listeners.forEach(notifier);
  }

  private static StartAfter findStartAfter(Class<? extends IManager> managerClass)
  {
    StartAfter startAfter = managerClass.getAnnotation(StartAfter.class);
    if (startAfter != null)
    {
      return startAfter;
    }
    return null;
  }
}
