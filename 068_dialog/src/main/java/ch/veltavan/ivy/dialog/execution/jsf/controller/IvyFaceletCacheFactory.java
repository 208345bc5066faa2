/*
 * Wraps the JSF facelet cache factory and hands out a single IvyFaceletCache. The cache is created
 * on first request, using the refresh period from the web configuration. A listener registered in
 * the constructor clears that cache when a configuration change is reported. A clear before the
 * first cache exists does nothing.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.jsf.controller.resource.AbstractMyFacesCacheInvalidator;

import javax.faces.application.ProjectStage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletCache;
import javax.faces.view.facelets.FaceletCacheFactory;

import org.apache.myfaces.shared.util.WebConfigParamUtils;

public class IvyFaceletCacheFactory extends FaceletCacheFactory
{

  private final FaceletCacheFactory wrappedFactory;
  private IvyFaceletCache cacheImpl;

  public IvyFaceletCacheFactory(FaceletCacheFactory faceletCacheFactory)
  {
    this.wrappedFactory = faceletCacheFactory;
    // The listener is registered before any cache exists, so a change reported earlier finds
    // cacheImpl null and is ignored.
    registerApplicatonListener();
  }

  @Override
  public FaceletCache<?> getFaceletCache()
  {
    // Creation reads FacesContext.getCurrentInstance(), so the first call needs a current faces
    // context. Later calls return the same instance.
    if (cacheImpl == null)
    {
      cacheImpl = create();
    }
    return cacheImpl;
  }
  
  /**
   * Ensure the ivy facelet view cache is cleared when the configuration changes
   */
  private void registerApplicatonListener()
  {
    new ClearFaceletCacheApplicationConfigurationListener(this).register();
  }
  
  private void clear()
  {
    if (cacheImpl != null)
    {
      cacheImpl.clearCache();
    }
  }

  @Override
  public FaceletCacheFactory getWrapped()
  {
    return wrappedFactory;
  }

  /**
   * Clears cache when an config change happens
   */
  private static class ClearFaceletCacheApplicationConfigurationListener extends AbstractMyFacesCacheInvalidator
  {
    /**
     * Holds the owning factory rather than the cache itself, so a clear reaches whatever cache the
     * factory holds at that moment.
     */
    private final IvyFaceletCacheFactory faceletCache;

    private ClearFaceletCacheApplicationConfigurationListener(IvyFaceletCacheFactory faceletCache)
    {
      this.faceletCache = faceletCache;
    }

    @Override
    protected void clearCache()
    {
      faceletCache.clear();
    }
  }
    
  private IvyFaceletCache create()
  {
    FacesContext context = FacesContext.getCurrentInstance();
    ExternalContext eContext = context.getExternalContext();
    long refresh = refreshPeriod(context, eContext);
    return new IvyFaceletCache(refresh);
  }

  private long refreshPeriod(FacesContext context, ExternalContext eContext)
  {
    String[] PARAMS_REFRESH_PERIOD = new String[] { "javax.faces.FACELETS_REFRESH_PERIOD",
            "facelets.REFRESH_PERIOD" };
    // When no period is configured, Production gives -1, so facelets stay cached until cleared.
    // Other stages give 0, so every lookup rebuilds them. A configured value is in seconds:
    // IvyFaceletCache multiplies positive values by 1000, so 2 becomes 2000 ms.
    if (context.isProjectStage(ProjectStage.Production))
    {
      return WebConfigParamUtils.getLongInitParameter(eContext, PARAMS_REFRESH_PERIOD, -1);
    }
    return WebConfigParamUtils.getLongInitParameter(eContext, PARAMS_REFRESH_PERIOD, 0);
  }

}
