/*
 * Declares the manager contract for running system tasks, and gives static access to its
 * implementation through the global injector.
 */
package ch.veltavan.ivy.system.task;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.system.task.impl.SystemTaskExecutorManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(SystemTaskExecutorManager.class)
public interface ISystemTaskExecutorManager extends IManager
{
  public static ISystemTaskExecutorManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(ISystemTaskExecutorManager.class);
  }
}
