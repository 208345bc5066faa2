/*
 * Adds a custom hover tooltip to a tree viewer, shown in a small tool shell just below the hovered
 * row. The tip and label fields hold the one tooltip that is currently open. A key press, a mouse
 * move or tree disposal closes it, and leaving the label closes its shell. The tooltip text comes
 * from either a tree-path provider or a column-indexed provider, chosen by the provider's type.
 */
package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class ToolTipTreeViewer extends TreeViewer implements Listener
{
  private Shell tip = null;
  private Label label = null;

  public ToolTipTreeViewer(Tree tree)
  {
    super(tree);
    // Checked only when assertions are enabled.
    assert((tree.getStyle() & SWT.FULL_SELECTION) == SWT.FULL_SELECTION) : "tool tip of subsequent columns only work if SWT.FULL_SELECTION is set.";
    init(tree);
  }

  @Override
  public void setLabelProvider(IBaseLabelProvider labelProvider)
  {
    if (labelProvider instanceof IToolTipTreePathLabelProvider || labelProvider instanceof ToolTipTableColumnLabelProvider)
    {
      super.setLabelProvider(labelProvider);
    }
    else
    {
      throw new ClassCastException("ToolTipTreeViewer does only support an IToolTipTreePathLabelProvider or ToolTipTableColumnLabelProvider as label Provider.");
    }
  }
  
  /**
   * Enables the tool tip.
   */
  public void init(Tree tree)
  {
    tree.addListener(SWT.MouseHover, this);
    tree.addListener(SWT.Dispose, this);
    tree.addListener(SWT.KeyDown, this);
    tree.addListener(SWT.MouseMove, this);
    // Disable native tooltip
    tree.setToolTipText("");
  }

  @Override
  public void handleEvent(Event event)
  {
    switch (event.type)
    {
      // Any of these events closes the open tooltip and clears both fields, so the next hover
      // builds a new one.
      case SWT.Dispose:
      case SWT.KeyDown:
      case SWT.MouseMove:
      {
        if (tip == null)
          break;
        
        tip.dispose();
        tip = null;
        label = null;
        break;
      }
      case SWT.MouseHover:
      {
        TreeItem item = getTree().getItem(new Point(event.x, event.y));
        // Items without data are skipped, and a null text from getTooltipText shows nothing.
        if (item != null && item.getData() != null)
        {
          String toolTipText = getTooltipText(item, event);
          if (toolTipText != null)
          {
            showToolTip(event, item, toolTipText);
          }
        }
        break;
      }
      default:
        break;
    }
  }

  private void showToolTip(Event event, TreeItem item, String toolTipText)
  {
    // The label listener can dispose the shell on mouse exit without clearing tip, hence the
    // disposed check before disposing here.
    if ((tip != null) && !tip.isDisposed())
      tip.dispose();
    
    tip = new Shell(getTree().getShell(), SWT.ON_TOP | SWT.TOOL);
    tip.setLayout(new FillLayout());
    
    label = new Label(tip, SWT.NONE);
    label.setForeground(getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    label.setBackground(getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    label.setData("_TABLEITEM", item);
    label.setText(toolTipText);
    label.addListener(SWT.MouseExit, labelListener);
    Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Places the tip at the pointer's x and one row height below its y, converted from tree to
    // display coordinates.
    Point pt = getTree().toDisplay(event.x, event.y + item.getBounds().height);
    tip.setBounds(pt.x, pt.y, size.x, size.y);
    tip.setVisible(true);
  }

  final Listener labelListener = new Listener()
  {
    @Override
    public void handleEvent(Event event)
    {
      Label labelW = (Label)event.widget;
      Shell shell = labelW.getShell();
      switch (event.type)
      {
        case SWT.MouseExit:
          shell.dispose();
          break;
        default:
          break;
      }
    }
  };

  public String getTooltipText(TreeItem item, Event event)
  {
    IBaseLabelProvider labelProvider = getLabelProvider();
    // A tree-path provider wins when both interfaces are implemented, and any other provider
    // yields null, so no tooltip is shown.
    if (labelProvider instanceof IToolTipTreePathLabelProvider)
    {
      TreePath path = createTreePath(item);
      return ((IToolTipTreePathLabelProvider)labelProvider).getToolTipText(path);
    }
    if (labelProvider instanceof IToolTipTableColumnLabelProvider)
    {
      int columnIndex = computeColumnIndex(event);
      return ((IToolTipTableColumnLabelProvider)labelProvider).getToolTipText(item.getData(), columnIndex);
    }
    return null;
  }

  private int computeColumnIndex(Event event)
  {
    // Adds the horizontal scroll offset to the pointer's x, then walks the column widths until the
    // running total exceeds it. With widths 100 and 150, no scroll and x of 180, column 0 ends at
    // 100 and column 1 at 250, which gives index 1. A point past the last column returns the
    // column count.
    int columnIndex = 0;
    int totalWith = 0;
    int horizontalScrollBarSelection = getTree().getHorizontalBar().getSelection();
    int userPos = horizontalScrollBarSelection + event.x;
    for (TreeColumn column : getTree().getColumns())
    {
      totalWith += column.getWidth();
      if (userPos < totalWith)
      {
        break;
      }
      columnIndex++;
    }
    return columnIndex;
  }

  /**
   * Recurses up to the top-level item and appends each item's data on the way back, so a child B
   * under root A gives the path [A, B].
   */
  private TreePath createTreePath(TreeItem item)
  {
    TreePath path;
    if (item.getParentItem() != null)
    {
      path = createTreePath(item.getParentItem()).createChildPath(item.getData());
    }
    else
    {
      path = new TreePath(new Object[] { item.getData() });
    }
    return path;
  }
}
