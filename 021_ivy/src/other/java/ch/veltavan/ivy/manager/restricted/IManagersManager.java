package ch.veltavan.ivy.manager.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.internal.ManagersManager;

import com.google.inject.ImplementedBy;

import java.util.Set;

/**
 * Keep track of the managers known to ivy.
 *
 * Managers can be created by calling {@link #create(Set)}
 * or automatically created by calling {@link ch.veltavan.di.restricted.DiCore#getGlobalInjector()} and
 * receiving the manager instance through injection or calling
 * {@link com.google.inject.Injector#getInstance(Class)} (depending on context).
 */
@ImplementedBy(ManagersManager.class)
public interface IManagersManager extends IManager
{
  /**
   * Registers a new manager.
   *
   * @param manager manager to register
   */
  void register(IManager manager);

  /**
   * Create new managers.
   * Creates the given manager classes and, recursively, the managers they depend on.
   *
   * @param initialManagerClasses classes that should create a new instance
   */
  void create(Set<Class<? extends IManager>> initialManagerClasses);

  /**
   * Listeners hear about each manager's creation, start and stop, and about the same steps for all
   * managers together.
   */
  void addManagerListener(IManagerListener l);

  void removeManagerListener(IManagerListener l);

  /**
   * Returns the injector's singleton typed as IManager, so register and create are not reachable
   * through this result.
   */
  static IManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IManagersManager.class);
  }
}
