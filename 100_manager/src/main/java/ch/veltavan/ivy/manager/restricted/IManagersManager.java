/*
 * Entry point for creating, registering and observing managers; Guice binds it to ManagersManager
 * unless another binding exists.
 */
package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.internal.ManagersManager;

import com.google.inject.ImplementedBy;

import java.util.Set;

@ImplementedBy(ManagersManager.class)
public interface IManagersManager extends IManager {

  void create(Set<Class<? extends IManager>> initialManagerClasses);
  void register(IManager manager);
  Set<IManager> registered();
  void addManagerListener(IManagerListener iManagerListener);
  void removeManagerListener(IManagerListener iManagerListener);

  /**
   * Returned typed as IManager, so callers need a cast to reach create or register.
   */
  public static IManager instance() {
    return DiCore.getGlobalInjector().getInstance(IManagersManager.class);
  }

}
