/*
 * Renders one column of a table tree, keyed by node instead of by row. Each call clears the
 * previous cell override and lets the base renderer fill the cell. TableCellRendererImpl then
 * applies the configured style with row -1 and the node being drawn. Icons come from the model set
 * through setModel when it implements ITableTreeIconProviderModel, and tooltips when it is a
 * TreeTableTreeModel. Both are cleared otherwise so nothing carries over between cells.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.models.ITableTreeIconProviderModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.TreeTableTreeModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.internal.TableCellRendererImpl;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.util.ULCIcon;

public class TableTreeCellRenderer extends DefaultIvyTableTreeCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 5272601842068014171L;

  /**
   * Only setModel assigns this field. The model passed to the constructor goes to the base
   * renderer alone, so no icon or tooltip is shown until setModel is called.
   */
  private ITableTreeModel fModel;
  private int fColumnIndex;
  private ModelConfigurationProps fModelConfiguration;
  private int fRowCount;

  private int fColumnCount;

  private TableCellRendererImpl fImpl;

  private IIvyScriptEngine fEngine;

  /**
   * Column index and counts are fixed here and passed to the style logic on every call.
   */
  public TableTreeCellRenderer(int columnIndex, IIvyProject project,
      ModelConfigurationProps modelConfiguration, ITableTreeModel model, int rowCount, int columnCount)
  {
    super(model);
    // The assert only runs with assertions enabled. Otherwise a null project fails with a
    // NullPointerException two lines later.
    assert project != null : "Parameter project must not be null";
    fColumnIndex = columnIndex;
    fEngine = project.getIvyScriptEngine();
    fModelConfiguration = modelConfiguration;
    fColumnCount = columnCount;
    fRowCount = rowCount;
    fImpl = new TableCellRendererImpl();
  }

  @SuppressWarnings("unused")
  @Override
  public IRendererComponent getTableTreeCellRendererComponent(ULCTableTree tableTree, Object value, boolean isSelected, boolean hasFocus, boolean expanded, boolean leaf, Object node)
  {
    // Cleared before the base call so a previous cell's override does not leak into this node.
    fImpl.resetSpecificCellOverride(this);
    super.getTableTreeCellRendererComponent(tableTree, value, isSelected, hasFocus, expanded, leaf, node);
    // Row is passed as -1 together with the node; the table renderer does the opposite, passing a
    // row and a null node.
    fImpl.applySpecificCellStyle(tableTree, this, fModelConfiguration, fEngine, fColumnCount, fRowCount, fColumnIndex, -1, node, isSelected);
    ITableTreeModel sourceModel = fModel;
    if(sourceModel instanceof ITableTreeIconProviderModel)
    {
      ITableTreeIconProviderModel iconProviderModel = (ITableTreeIconProviderModel) sourceModel;
      ULCIcon iconAt = null;
      // Icons are looked up by node and column, so the same node can show different icons in
      // different columns.
      if ((iconAt = iconProviderModel.getIconForHandle(node, fColumnIndex)) != null)
      {
        try
        {
          this.setIcon(iconAt);
        }
        catch (Throwable ex)
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not set icon for the node " + node, ex);
          ExceptionHelper.handleException(tableTree, "List cell rendering error", exception);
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
    
    // apply the tooltip available
    String toolTipText = null;
    // Tooltips need a different model type than icons, so a model may supply one without the
    // other.
    if(sourceModel instanceof TreeTableTreeModel)
    {
      String toolTip = ((TreeTableTreeModel) sourceModel).getToolTipAt(node, fColumnIndex);
      if(toolTip != null)
      {
        toolTipText = toolTip;
      }
    }
    this.setToolTipText(toolTipText); //explicit set null in order to eliminate tooltip remnants to next row
    return this;
  }

  /**
   * Needed before icons or tooltips appear. A model of any other type disables them.
   */
  public void setModel(ITableTreeModel model)
  {
    fModel = model;
  }

}
