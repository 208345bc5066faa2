/*
 * Styles a tree widget by handing its cell renderer, when it is an IIvyStyleableCellRenderer, to
 * updateIvyRendererStyle and then applying the base component style.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RTree;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITreeStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTreeStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTreeStyleConfiguration;

import com.solvozo.base.application.tree.ITreeCellRenderer;
import com.solvozo.base.application.util.Color;

/**
 * Adapter to configure the style of a RTree
 * 
 */
public class RTreeStyleAdapter extends RComponentStyleAdapter<RTree, RTreeStyleConfiguration>
{

  public RTreeStyleAdapter(RTree widget, RTreeStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RTreeStyleConfiguration styleConfiguration)
  {
    ITreeStyleConfiguration treeStyle = styleConfiguration.getTreeStyle();
    ITreeCellRenderer renderer = getWidget().getCellRenderer();
    IIvyStyleableCellRenderer ivyRenderer;
    // A non-styleable or null renderer is skipped, so only the base style applies.
    if (renderer instanceof IIvyStyleableCellRenderer)
    {
      ivyRenderer = (IIvyStyleableCellRenderer)renderer;
      updateIvyRendererStyle(treeStyle, ivyRenderer);
    }
    super.updateStyle(styleConfiguration);
  }

  /**
   * Sets the selection foreground and background colours when configured, then passes the tree
   * style to RComboBoxStyleAdapter's shared helper. That call comes last, so anything it writes to
   * the same renderer properties is what takes effect. The method is package-private and static,
   * so callers need only the configuration and the renderer, not an adapter.
   */
  static void updateIvyRendererStyle(ITreeStyleConfiguration treeStyle, IIvyStyleableCellRenderer ivyRenderer)
  {
    Color color = treeStyle.getSelectionForegroundColor();
    if (color != null)
    {
      ivyRenderer.setSelectionForegroundColor(color);
    }
    color = treeStyle.getSelectionBackgroundColor();
    if (color != null)
    {
      ivyRenderer.setSelectionBackgroundColor(color);
    }
    RComboBoxStyleAdapter.updateIvyRendererStyle(treeStyle, ivyRenderer);
  }

}
