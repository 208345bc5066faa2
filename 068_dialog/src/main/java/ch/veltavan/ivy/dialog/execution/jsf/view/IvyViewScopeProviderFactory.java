/*
 * Gives MyFaces one view-scope provider per application: the default handler wrapped in the Ivy
 * handler, cached in the application map.
 */
package ch.veltavan.ivy.dialog.execution.jsf.view;

import javax.faces.context.ExternalContext;

import org.apache.myfaces.spi.ViewScopeProvider;
import org.apache.myfaces.spi.impl.DefaultViewScopeProviderFactory;
import org.apache.myfaces.view.impl.DefaultViewScopeHandler;

public class IvyViewScopeProviderFactory extends DefaultViewScopeProviderFactory
{

  @Override
  @SuppressWarnings("deprecation")
  public ViewScopeProvider getViewScopeHandler(ExternalContext externalContext)
  {
    // The key is inherited from the default factory, so any provider already stored under it is
    // returned unchanged and is not wrapped here.
    ViewScopeProvider returnValue = (ViewScopeProvider) externalContext.getApplicationMap().get(
            VIEW_SCOPE_HANDLER_INSTANCE_KEY);
    // Only the first call creates and stores the handler; later calls reuse the cached instance.
    if (returnValue == null)
    {
      returnValue = new IvyViewScopeHandler(new DefaultViewScopeHandler());
      externalContext.getApplicationMap().put(VIEW_SCOPE_HANDLER_INSTANCE_KEY, returnValue);
    }
    return returnValue;
  }

}
