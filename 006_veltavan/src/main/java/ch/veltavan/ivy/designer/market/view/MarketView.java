/*
 * Shows the market web page inside an Eclipse view, using an embedded SWT browser with Back,
 * Market (home) and Refresh toolbar buttons. createPartControl creates the browser and attaches
 * the progress listener returned by InstallMarketProductFunction.addTo. It then opens the market
 * URL and adds the toolbar. Every page load made through goTo, including Home, appends query
 * parameters that name the viewer and the product version. The listener is kept in a field so that
 * dispose can remove it from the browser.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.swt.icons.IconFactory;

import java.net.URI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings("restriction")
public class MarketView extends ViewPart
{
  public static final String VIEW_ID = MarketView.class.getName();

  private Browser browser;
  private ProgressListener listener;

  @Override
  public void createPartControl(Composite parent)
  {
    GridData config = new GridData();
    config.horizontalAlignment = GridData.FILL;
    config.grabExcessHorizontalSpace = true;
    config.grabExcessVerticalSpace = true;
    config.verticalAlignment = GridData.FILL;
    
    browser = new Browser(parent, 262144);
    // The listener returned by addTo is attached here and stored so that dispose can detach the
    // same instance later.
    listener = InstallMarketProductFunction.addTo(browser);
    browser.addProgressListener(listener);
    
    goToMarket();
    addToolbarActions();
  }
  
  @Override
  public void dispose()
  {
    // browser is still null if the part control was never created, and a disposed widget cannot be
    // changed, so the listener is removed only from a live browser.
    if (browser != null && !browser.isDisposed())
    {
      browser.removeProgressListener(listener);
    }
    super.dispose();
  }

  private void goToMarket()
  {
    goTo(Advisor.instance().marketUrl());
  }
  
  public void goTo(URI uri)
  {
    goTo(uri.toASCIIString());
  }
  
  /**
   * The uri must not already contain a query string, because cookieParams always starts with "?".
   * For example, a base market URL gets "?ivy-viewer=designer-market&ivy-version=" followed by
   * version() appended to it.
   */
  public void goTo(String uri)
  {
    browser.setUrl(uri + MarketCookies.cookieParams());
  }

  @Override
  public void setFocus()
  {
  }
  
  public static class MarketCookies
  {
    public static String cookieParams() 
    {
      return "?ivy-viewer=designer-market"
          + "&ivy-version=" + version();
    }
    
    public static String version()
    {
      // Takes the version string from the Advisor as formatted by getVersionString(2, 1), so the
      // market page receives the product version on each load.
      return Advisor.instance().getVersion().getVersionString(2, 1);
    }
  }
  
  private void addToolbarActions()
  {
    // The three buttons are added to the view site's toolbar, and updateActionBars is called
    // afterwards so that they appear.
    IToolBarManager toolBarMgr = getViewSite().getActionBars().getToolBarManager();
    toolBarMgr.add(new BackAction());
    toolBarMgr.add(new HomeAction());
    toolBarMgr.add(new RefreshAction());
    getViewSite().getActionBars().updateActionBars();
  }
  
  private class BackAction extends Action
  {
    public BackAction()
    {
      // Builds the icon from a 16-pixel image that IconFactory provides for this view's display.
      super("Back", ImageDescriptor.createFromImage(
          (Image)IconFactory.get(getViewSite().getShell().getDisplay())
          .getArrowLeftGreen(Size.SIZE_16)));
    }
    
    @Override
    public void run()
    {
      browser.back();
    }
  }

  private class HomeAction extends Action
  {
    public HomeAction()
    {
      super("Market", DesignerIDEPlugin.MARKET_ICON);
    }

    @Override
    public void run()
    {
      // Reloads the market start page through goTo, so the viewer and version parameters are
      // appended again.
      goToMarket();
    }
  }

  private class RefreshAction extends Action
  {
    public RefreshAction()
    {
      super("Refresh", ImageDescriptor.createFromImage(
          (Image)IconFactory.get(getViewSite().getShell().getDisplay())
          .getRefresh(Size.SIZE_16)));
    }
    
    @Override
    public void run()
    {
      browser.refresh();
    }
  }
}
