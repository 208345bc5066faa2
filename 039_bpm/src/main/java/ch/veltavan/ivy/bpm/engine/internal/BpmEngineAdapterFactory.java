/*
 * Resolves the BPM engine of a process model version through the Eclipse adapter mechanism by
 * asking an injected BpmEngineManager. Only IBpmEngine requests on IProcessModelVersion objects
 * are answered; every other request, and every failed lookup, yields null.
 */
package ch.veltavan.ivy.bpm.engine.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.log.Logger;

import javax.inject.Inject;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts process model versions to their {@link IBpmEngine}.
 */
class BpmEngineAdapterFactory implements IAdapterFactory
{
  private static final Logger LOGGER = Logger.getPackageLogger(BpmEngineAdapterFactory.class);

  /**
   * Set by injection; a lookup before that fails inside the try block and is logged like any other
   * failure.
   */
  @Inject private BpmEngineManager bpmEngineManager;

  @Override
  @SuppressWarnings("unchecked")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (IBpmEngine.class.equals(adapterType) && (adaptableObject instanceof IProcessModelVersion))
    {
      try
      {
        return bpmEngineManager.getBpmEngine((IProcessModelVersion) adaptableObject);
      }
      catch (Exception ex)
      {
        // The exception is logged and swallowed, so callers get null just as for an unsupported
        // type.
        LOGGER.error("No bpm engine adapter defined for process model version ''{0}'' (access failed)", ex, adaptableObject);
      }
    }
    return null;
  }

  @Override
  public Class<?>[] getAdapterList()
  {
    // Lists the single adapter type that getAdapter can return.
    return new Class[]{IBpmEngine.class};
  }
}
