/*
 * Import wizard that only brings the market view to the front; the inherited close page then shuts
 * the wizard.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market.imprt;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.designer.market.view.MarketView;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for the Market catalog browser.
 */
public class OpenMarketWizard extends ImportMarketAction
{
  @Override
  public void init(IWorkbench workbench, IStructuredSelection selection)
  {
    // Deferred so the view is shown on the UI thread after wizard setup.
    SwtRunnable.execAsync(() -> EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID));
  }
}
