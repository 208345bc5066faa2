/*
 * Binds a border layout pane to its own factory and configuration types. All styling comes from
 * the gap adapter, which syncs the horizontal and vertical gaps and then runs the inherited
 * container steps.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.containers.RBorderLayoutPane;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.factories.RBorderLayoutPaneStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.containers.style.internal.styles.RBorderLayoutPaneStyleConfiguration;

public class RBorderLayoutPaneStyleAdapter extends GapLayoutPaneStyleAdapter<RBorderLayoutPane, RBorderLayoutPaneStyleConfiguration>
{

  public RBorderLayoutPaneStyleAdapter(RBorderLayoutPane widget, RBorderLayoutPaneStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

}
