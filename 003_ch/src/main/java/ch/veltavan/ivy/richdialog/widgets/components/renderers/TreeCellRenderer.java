/*
 * Renders tree nodes with per-node styling, icons and tooltips, reading the tree model held by the
 * base renderer on every call. Each call clears the previous cell override, lets the base renderer
 * fill in the node, then has TableCellRendererImpl style it as a one-column grid keyed by the node
 * value. The icon comes from the model when it implements ITreeIconProviderModel, and the tooltip
 * when it is a TreeTreeModel; both are cleared otherwise. Unlike the other renderers here it has
 * no row-style setters.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.models.ITreeIconProviderModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.internal.TableCellRendererImpl;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTree;
import com.solvozo.base.application.tree.ITreeModel;
import com.solvozo.base.application.util.ULCIcon;

public class TreeCellRenderer extends DefaultIvyTreeCellRenderer
{
  private static final long serialVersionUID = 1L;

  private TableCellRendererImpl fImpl;
  private ModelConfigurationProps fModelConfiguration;
  /**
   * Row count fixed at construction and passed to the style logic on every call.
   */
  private int fRowCount;
  
  private IIvyScriptEngine fEngine;
  
  public TreeCellRenderer(ITreeModel model, IIvyProject project,
      ModelConfigurationProps modelConfiguration, int rowCount)
  {
    super(model);
    // No assert guards the project here, so a null project throws a NullPointerException at this
    // call.
    fEngine = project.getIvyScriptEngine();
    fModelConfiguration = modelConfiguration;
    fRowCount = rowCount;
    fImpl = new TableCellRendererImpl();
  }

  @SuppressWarnings("unused")
  @Override
  public IRendererComponent getTreeCellRendererComponent(ULCTree tree, Object value, boolean selected, boolean expanded,
      boolean leaf, boolean hasFocus)
  {
    // Must come before the base call so an override set for the previous node is removed first.
    fImpl.resetSpecificCellOverride(this);
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, hasFocus);
    // Column count 1, column index 0 and row 0 are fixed, and the node value identifies the cell;
    // the table tree renderer passes -1 as the row instead.
    fImpl.applySpecificCellStyle(tree, this, fModelConfiguration, fEngine, 1, fRowCount, 0, 0, value,  selected);
    // Reads the model from the base renderer each time rather than from a separate field, so the
    // constructor's model is the one used.
    if(getTreeModel() instanceof ITreeIconProviderModel)
    {
      ITreeIconProviderModel iconProviderModel = (ITreeIconProviderModel) getTreeModel();
      ULCIcon iconAt = null;
      if ((iconAt = iconProviderModel.getIconForHandle(value)) != null)
      {
        try
        {
          this.setIcon(iconAt);
        }
        catch (Throwable ex)
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not set icon at row " + tree, ex);
          ExceptionHelper.handleException(tree, "List cell rendering error", exception);
        }
      }
      else
      {
        this.setIcon(null);
      }
    }
    else
    {
      this.setIcon(null);
    }
    // Stays null unless a TreeTreeModel returns a tooltip, which clears any tooltip left by the
    // previous node.
    String toolTipText = null;
    if(getTreeModel() instanceof TreeTreeModel)
    {
      String toolTip = ((TreeTreeModel) getTreeModel()).getToolTipForHandle(value);
      if(toolTip != null)
      {
        toolTipText = toolTip;
      }
    }
    this.setToolTipText(toolTipText);
    return this;
  }

}
