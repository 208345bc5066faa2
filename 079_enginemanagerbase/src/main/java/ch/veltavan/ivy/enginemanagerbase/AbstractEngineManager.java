/*
 * Routes requests to the engine of their process model version. The request is cast to
 * IProcessModelVersionRequest, that version's engine is fetched or lazily created through the
 * inherited service map, and the call is forwarded to it. Permission denial becomes a forbidden
 * error and an existing RequestException is rewrapped with the current request and response. Any
 * other failure is logged and becomes an internal server error. The engine-named methods are
 * aliases for the generic service methods, with createEngine supplying the object the base manager
 * registers.
 */
package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestHandler;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.util.exception.IvyPermissionDeniedException;

import java.util.List;
import java.util.Set;

@SuppressWarnings("nls")
public abstract class AbstractEngineManager<T extends IEngine> extends AbstractPmvServiceManager<T> implements IRequestHandler
{
  protected AbstractEngineManager(IApplicationConfigurationManager appConfigManager,
                                  IServiceManager serviceManager,
                                  ISecurityManager securityManager)
  {
    super(appConfigManager, serviceManager, securityManager);
  }

  /**
   * The base constructor rejects any activeStates that is not a subset of
   * ReleaseState.ACTIVE_STATES.
   */
  protected AbstractEngineManager(IApplicationConfigurationManager appConfigManager,
                                  IServiceManager serviceManager,
                                  ISecurityManager securityManager,
                                  Set<ReleaseState> activeStates)
  {
    super(appConfigManager, serviceManager, securityManager, activeStates);
  }

  protected abstract T createEngine(IProcessModelVersion pmv);
  
  public void handleRequest(IRequest request, IResponse response) throws RequestException
  {
    try
    {
      // getEngine returns null for a version that has no engine yet and is not in an active state;
      // a failed cast or that null reaches the generic catch below.
      IEngine engine = getEngine( ((IProcessModelVersionRequest)request).getProcessModelVersion());
      engine.handleRequest(request, response);
    }
    catch (IvyPermissionDeniedException ex)
    {
      throw RequestExceptionBuilder.forbidden(request, response).message(ex.getMessage()).build();
    }
    catch(RequestException ex)
    {
      throw RequestExceptionBuilder.wrap(ex, request, response).build();
    }
    catch (Exception ex)
    {
      BASE_LOGGER.error(ex.getLocalizedMessage(), ex);
      throw RequestExceptionBuilder.internalServerError(ex, request, response).build();
    }
  }

  /**
   * On first use for a version in an active release state, this creates the engine, registers it
   * with the service manager and caches it by version id.
   */
  public T getEngine(IProcessModelVersion pmv)
  {
    return getService(pmv);
  }

  public Set<T> getRequiredEngines(IProcessModelVersion pmv)
  {
    return getRequiredServices(pmv);
  }

  public boolean isEngineInstantiated(IProcessModelVersion pmv)
  {
    return isServiceInstantiated(pmv);
  }

  /**
   * Connects the base manager's factory hook to createEngine; if it returns null, getService
   * throws a ServiceException.
   */
  @Override
  protected T createService(IProcessModelVersion pmv)
  {
    return createEngine(pmv);
  }
  
  public List<T> getEngines()
  {
    return getServices();
  }
}
