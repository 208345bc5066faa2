/*
 * Opens the market view from a workbench window action or from an action on the intro page. On the
 * intro path, it first closes the current intro and then queues the view to open.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.util.Properties;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class OpenMarketAction implements IWorkbenchWindowActionDelegate, IIntroAction
{
  @Override
  public void run(IAction action)
  {
    openMarketView();
  }
  
  private IViewPart openMarketView()
  {
    return EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID);
  }

  @Override
  public void run(IIntroSite site, Properties params)
  {
    IIntroManager introMgr = PlatformUI.getWorkbench().getIntroManager();
    IIntroPart intro = introMgr.getIntro();
    introMgr.closeIntro(intro);
    // The view is opened through SwtRunnable.execAsync rather than called directly, so it is shown
    // after this method returns and the intro has been closed.
    SwtRunnable.execAsync(this::openMarketView);
  }
  
  @Override
  public void dispose()
  {
  }

  @Override
  public void init(IWorkbenchWindow window)
  {
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
  }
}
