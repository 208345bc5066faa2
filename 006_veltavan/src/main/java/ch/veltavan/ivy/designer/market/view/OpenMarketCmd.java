/*
 * A command handler that shows the market view and gives it focus, through the same
 * EclipseViewUtil call that OpenMarketAction uses.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandler2;

public class OpenMarketCmd extends AbstractHandler implements IHandler, IHandler2
{
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    EclipseUiUtil.EclipseViewUtil.showAndFocusView(MarketView.VIEW_ID);
    // The command produces no result value.
    return null;
  }
}
