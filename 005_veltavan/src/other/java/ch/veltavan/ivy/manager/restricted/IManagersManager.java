/*
 * Registry and lifecycle controller for managers; Guice uses ManagersManager unless a binding says
 * otherwise.
 */
package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.internal.ManagersManager;

import com.google.inject.ImplementedBy;

import java.util.Set;

@ImplementedBy(ManagersManager.class)
public interface IManagersManager extends IManager {

  void create(Set<Class<? extends IManager>> managerClasses);

  void register(IManager manager);

  Set<IManager> registered();

  void addManagerListener(IManagerListener listener);

  void removeManagerListener(IManagerListener listener);

  /**
   * The declared return type is IManager, so callers must cast to reach register or registered.
   */
  static IManager instance() {
    return DiCore.getGlobalInjector().getInstance(IManagersManager.class);
  }

}
