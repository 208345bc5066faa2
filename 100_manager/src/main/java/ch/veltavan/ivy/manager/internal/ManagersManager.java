/*
 * Drives the lifecycle of all managers. create asks the global injector for the initial classes
 * and, transitively, for every class they name in StartAfter; each created manager registers
 * itself here into a ManagerStartOrder. start and stop walk that order forwards and backwards, and
 * listeners are called around each manager and around the whole pass.
 */
package ch.veltavan.ivy.manager.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.ManagerStartOrder;
import ch.veltavan.ivy.manager.restricted.IManagerListener;
import ch.veltavan.ivy.manager.restricted.IManagersManager;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@Singleton
public class ManagersManager implements IManagersManager {

  private final ManagerStartOrder order = new ManagerStartOrder();
  private boolean started = false;
  private final List<IManagerListener> listeners = new ArrayList<>();

  private final Set<IManager> managersRegisteredAfterStart = ConcurrentHashMap.newKeySet();

  @Override
  public void register(IManager manager) {
    if (started) {
      // managers created after start are kept out of the start order and get no listener calls
      managersRegisteredAfterStart.add(manager);
      return;
    }
    // Throws when a manager of the same class is already registered; listeners hear afterCreate
    // only once registration succeeded.
    order.register(manager);
    callListener(l -> l.afterCreate(manager));
  }

  @Override
  public void create(Set<Class<? extends IManager>> initialManagerClasses) {
    var createdManagers = new LinkedHashSet<Class<? extends IManager>>();
    createAll(createdManagers, initialManagerClasses);
    callListener(IManagerListener::afterCreateAll);
  }

  @Override
  public Set<IManager> registered()
  {
    return order.registered();
  }

  /**
   * Getting an instance from the injector registers it through the injected registerManager of
   * AbstractManager, so allManagerDependencies then lists the classes the new managers name. Those
   * not yet created form the next round until nothing new appears; A after B after C takes three
   * rounds.
   */
  private void createAll(HashSet<Class<? extends IManager>> alreadyCreated, Set<Class<? extends IManager>> toCreate)
  {
    toCreate.forEach(managerClass -> DiCore.getGlobalInjector().getInstance(managerClass));
    alreadyCreated.addAll(toCreate);

    var notYetCreated = order.allManagerDependencies()
      .filter(Predicate.not(alreadyCreated::contains))
      .collect(Collectors.toCollection(LinkedHashSet::new));
    if (notYetCreated.isEmpty()) {
      return;
    }
    createAll(alreadyCreated, notYetCreated);
  }

  @Override
  public void start() {
    started = true;
    // Managers registered while an earlier run was active are discarded here and never started.
    managersRegisteredAfterStart.clear();
    
    callListener(IManagerListener::beforeStartAll);
    // A cycle or missing dependency throws here, after beforeStartAll was already sent.
    order.startOrder().forEach(this::start);
    callListener(IManagerListener::afterStartAll);
  }

  @Override
  public void stop() {
    callListener(IManagerListener::beforeStopAll);
    order.stopOrder().forEach(this::stop);
    callListener(IManagerListener::afterStopAll);
    // Reset only after every manager stopped, so one registered during shutdown still goes to the
    // side set.
    started = false;
  }

  @Override
  public String getName() {
    return "Managers Manager";
  }

  @Override
  public void addManagerListener(IManagerListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeManagerListener(IManagerListener listener) {
    listeners.remove(listener);
  }

  private void start(IManager manager) {
    callListener(l -> l.beforeStart(manager));
    manager.start();
    callListener(l -> l.afterStart(manager));
  }

  private void stop(IManager manager) {
    callListener(l -> l.beforeStop(manager));
    manager.stop();
    callListener(l -> l.afterStop(manager));
  }

  private void callListener(Consumer<IManagerListener> notifier) {
    listeners.forEach(notifier);
  }

}
