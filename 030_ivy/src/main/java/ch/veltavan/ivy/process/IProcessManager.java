package ch.veltavan.ivy.process;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.internal.ProcessManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ImplementedBy;

/**
 * <p>
 * Global ProcessManager that tracks the global processes.
 * </p>
 */
@ImplementedBy(ProcessManager.class)
public interface IProcessManager extends IResourceDataModelProvider<IProjectProcessManager, IProcess>
{
  /**
   * Access the {@link IProcessManager} singleton
   * @return the global {@link IProcessManager}
   */
  @SuppressWarnings("restriction")
  static IProcessManager instance()
  {
    // Asks the global injector on every call. Without an explicit binding, Guice falls back to
    // ProcessManager from @ImplementedBy.
    return DiCore.getGlobalInjector().getInstance(IProcessManager.class);
  }
  /**
   * Finds a process by the given processEntryPath
   * @param processEntryPath - the entry path
   * @return the found process
   * @throws ResourceDataModelException
   */
  IProcess findProcess(String processEntryPath) throws ResourceDataModelException;
  
  /**
   * retrieves the process which holds the given zObjects root
   * @param z - elements contained in the desired process
   * @return the process holding the given element
   */
  IProcess getProcessOf(ZObject z);
  
  /**
   * retrieves the process of the given component module
   * @param jcc - the component module of the desired process
   * @return the process holding the given module
   */
  IProcess getProcessOf(ComponentModule jcc);
}
