/*
 * Draws inscription tree labels whose name turns bold when the node reports user-modified
 * children, and keeps the bold state of the ancestor rows in step. Each cell update first lets the
 * inherited provider fill the cell. It then walks upward through the rows above to find each
 * ancestor's cell, and sets or clears one bold style range over that node's name. The bold font is
 * derived from the owning table's font and disposed with the provider. An optional tooltip
 * function replaces the inherited tooltip.
 */
package ch.veltavan.ivy.guiComponents.swt.restricted.mapping;

import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptInscriptionTreeNode;
import ch.veltavan.ivy.awtGuiComponents.ivvScriptTrees.IvyScriptTreeNode;
import ch.veltavan.swt.providers.TypedStyledColumnLabelProvider;

import java.util.function.Function;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class BoldColumnLabelProvider extends TypedStyledColumnLabelProvider<IvyScriptInscriptionTreeNode>
{
  private final Font boldFont;
  private Function<IvyScriptInscriptionTreeNode, String> tooltipFactory;

  public BoldColumnLabelProvider(MappingTreeTable mappingTreeTable)
  {
    FontDescriptor boldDescriptor = FontDescriptor.createFrom(mappingTreeTable.getFont()).setStyle(SWT.BOLD);
    // Display.getCurrent() is only non-null on the UI thread, so the provider must be constructed
    // there.
    boldFont = boldDescriptor.createFont(Display.getCurrent());
  }

  @Override
  public void update(ViewerCell cell)
  {
    super.update(cell);
    IvyScriptInscriptionTreeNode element = (IvyScriptInscriptionTreeNode) cell.getElement();
    // An ancestor's row is always displayed above its descendants, so the parent cell is found by
    // scanning upward from the row just above this one.
    ViewerCell parentCell = getParentCell(cell.getNeighbor(ViewerCell.ABOVE, false), element.getParent());
    // Ancestor rows are restyled here because editing a child can change whether an ancestor has
    // user-modified children, and updating this cell does not restyle those rows.
    updateParents(element.getParent(), parentCell);
    if (element.filterHasUserModifiedChilds())
    {
      cell.setStyleRanges(getBoldStyleRange(element));
    }
  }

  private void updateParents(IvyScriptTreeNode parent, ViewerCell cell)
  {
    if (cell == null)
    {
      return;
    }

    if (parent.filterHasUserModifiedChilds())
    {
      cell.setStyleRanges(getBoldStyleRange(parent));
    }
    else
    {
      // An empty range array removes bold styling left from an earlier update, so an ancestor that
      // no longer has modified children is drawn plain.
      StyleRange[] range = new StyleRange[0];
      cell.setStyleRanges(range);
    }

    if (parent.getParent() != null)
    {
      ViewerCell parentCell = getParentCell(cell.getNeighbor(ViewerCell.ABOVE, false), parent.getParent());
      if (parentCell != null)
      {
        updateParents(parent.getParent(), parentCell);
      }
    }
  }

  private ViewerCell getParentCell(ViewerCell neighbor, IvyScriptTreeNode parent)
  {
    if (neighbor == null)
    {
      return null;
    }
    // The scan goes up to the top row and yields null when no row above holds the wanted element.
    if (neighbor.getElement().equals(parent))
    {
      return neighbor;
    }
    return getParentCell(neighbor.getNeighbor(ViewerCell.ABOVE, false), parent);
  }

  private StyleRange[] getBoldStyleRange(IvyScriptTreeNode node)
  {
    // The range runs from offset 0 over the whole name with null colours, so only the font
    // changes; for the name "amount" it covers characters 0 to 6.
    StyleRange inscribedStyleRange = new StyleRange(0, node.getName().length(), null, null);
    inscribedStyleRange.font = boldFont;
    StyleRange[] ranges = new StyleRange[] { inscribedStyleRange };
    return ranges;
  }

  public void setToolTipFactory(Function<IvyScriptInscriptionTreeNode, String> toolTip)
  {
    this.tooltipFactory = toolTip;
  }

  @Override
  public String getToolTipText(Object element)
  {
    if (tooltipFactory != null)
    {
      return tooltipFactory.apply((IvyScriptInscriptionTreeNode) element);
    }
    else
    {
      return super.getToolTipText(element);
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // The bold font was created by this provider, so it is released here.
    boldFont.dispose();
  }
}
