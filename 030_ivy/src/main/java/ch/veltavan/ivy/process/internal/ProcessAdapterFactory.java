/*
 * Answers Eclipse adapter requests by delegating to one shared ProcessManager. Components and Z
 * objects asked for an IProcess get the process the manager reports for them, and projects asked
 * for an IProjectProcessManager get the manager's project manager. Every other pairing of object
 * and adapter type yields null.
 */
package ch.veltavan.ivy.process.internal;

import ch.veltavan.ivy.components.ComponentModule;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts components and projects to processes and project process managers
 */
public class ProcessAdapterFactory implements IAdapterFactory
{
  ProcessManager manager;


  /**
   * The manager is required, but a null argument is rejected here only when assertions are
   * enabled.
   */
  public ProcessAdapterFactory(ProcessManager _manager)
  {
    assert _manager != null : "Parameter _manager must not be null";
    manager = _manager;
  }

  @Override
  public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
  {
    // Adapter types are compared by identity, so only the exact IProcess and
    // IProjectProcessManager classes are served. ComponentModule is tested before ZObject.
    if (adapterType == IProcess.class)
    {
      if (adaptableObject instanceof ComponentModule)
      {
        return manager.getProcessOf((ComponentModule) adaptableObject);
      }
      else if (adaptableObject instanceof ZObject)
      {
        return manager.getProcessOf((ZObject) adaptableObject);
      }
    }
    else if (adapterType == IProjectProcessManager.class && adaptableObject instanceof IProject)
    {
      return manager.getProjectManagerFor((IProject)adaptableObject, IProjectProcessManager.class);
    }
    return null;
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    return new Class[]{IProcess.class, IProjectProcessManager.class};
  }

}
