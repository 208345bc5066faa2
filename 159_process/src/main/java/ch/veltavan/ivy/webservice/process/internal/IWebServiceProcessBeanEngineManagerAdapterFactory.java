/*
 * Adapts an Eclipse project or a process model version to its web service process bean engine,
 * which the manager passed to the constructor supplies. A project is first adapted to its process
 * model version, and that version goes to the same manager lookup. Any other adapter type or
 * object gets null. Any exception from a lookup is rethrown as an IllegalStateException that keeps
 * the cause. getAdapterList advertises the one type that getAdapter answers for.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngine;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory providing the web service process bean engine for a specific
 * {@link IProcessModelVersion} or {@link IProject}
 */
public class IWebServiceProcessBeanEngineManagerAdapterFactory implements IAdapterFactory
{
  private final IWebServiceProcessBeanEngineManager fWebServiceManager;

  public IWebServiceProcessBeanEngineManagerAdapterFactory(IWebServiceProcessBeanEngineManager manager)
  {
    fWebServiceManager = manager;
  }

  @Override
  public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
  {
    try
    {
      // Only the engine type is served; a request for any other adapter type gets null.
      if (!IWebServiceProcessBeanEngine.class.equals(adapterType))
      {
        return null;
      }
      else if (adaptableObject instanceof IProject)
      {
        // The project's own adapter gives its process model version, which goes to the manager as
        // it comes, even if null.
        IProcessModelVersion pmv = ((IProject)adaptableObject).getAdapter(IProcessModelVersion.class);
        return fWebServiceManager.getWebServiceProcessBeanEngine(pmv);
      }
      else if (!(adaptableObject instanceof IProcessModelVersion))
      {
        // Objects that are neither a project nor a process model version are not adapted.
        return null;
      }
      return fWebServiceManager.getWebServiceProcessBeanEngine((IProcessModelVersion)adaptableObject);
    }
    catch (Exception ex)
    {
      // Checked and unchecked lookup failures alike become one unchecked exception, with the cause
      // kept.
      throw new IllegalStateException("Can't get IWebServiceProcessBeanEngineManager.",ex);
    }
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    return new Class[]{IWebServiceProcessBeanEngine.class};
  }
}
