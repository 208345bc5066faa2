/*
 * Import wizard that opens the market view and points it at the portal install page, whose address
 * is built from the advisor's dev URL and the market cookie version.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.imprt;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.market.view.MarketView;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for the Portal market browser.
 */
public class OpenPortalWizard extends ImportMarketAction
{

  private static final Logger LOGGER = Logger.getLogger(OpenPortalWizard.class);


  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // Deferred to the UI thread, after the wizard has been set up.
    SwtRunnable.execAsync(this::openPortal);
  }

  private void openPortal()
  {
    // Navigation happens only if the shown part is a MarketView. Focus is then set on it, and a
    // second show-and-focus is queued so the view keeps focus after the wizard closes.
    IViewPart part = EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID);

    if (part instanceof MarketView)
    {
      ((MarketView)part).goTo(getPortalUri());
    }
    // refocus

    part.getViewSite().getPart().setFocus();
    SwtRunnable.execAsync(() -> EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID));
  }

  private static URI getPortalUri()
  {
    var baseUri = Advisor.instance().devUrl();
    try
    {
      return new URI(baseUri + "/link/market-install-portal/" + MarketView.MarketCookies.version());
    }
    catch ( URISyntaxException ex )
    {
      LOGGER.error("Could not open Portal market browser window: ", ex);
      return null;
    }
  }
}
