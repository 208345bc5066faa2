/*
 * Binds a card pane to its factory and configuration types. Styling is fully inherited, so only
 * the two gaps and the inherited container steps are synced.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RCardPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RCardPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RCardPaneStyleConfiguration;

public class RCardPaneStyleAdapter extends GapLayoutPaneStyleAdapter<RCardPane, RCardPaneStyleConfiguration>
{

  public RCardPaneStyleAdapter(RCardPane widget, RCardPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

}
