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
import org.eclipse.swt.widgets.TreeItem;

/**
 * A {@link TreeViewer} that shows tool tips provided by an
 * {@link IToolTipTreePathLabelProvider}.
 * 
 * <p><b>Note:</b> In your program, you should use
 * {@link #setLabelProvider(IBaseLabelProvider)} to add tool tip label provider to this
 * {@link ToolTipTreeViewer}:</p> 
 *  
 * {@code
 * IToolTipTreePathLabelProvider labelProvider = new IToolTipTreePathLabelProvider()
 * {
 *    // label provider methods here
 * };
 * treeViewer.setLabelProvider(labelProvider);
 * }
 */
public class ToolTipTreeViewer extends TreeViewer implements Listener
{
  // A tool shell which holds a single label used to show the tool-tip
  private Shell tip = null; 
  /**
   * Both are null whenever no tooltip has been opened since the last close.
   */
  private Label label = null;
  
  public ToolTipTreeViewer(Tree tree)
  {
    super(tree);
    init(tree);
  }
  
  /**
   * Each call adds another set of listeners to the tree.
   */
  public void init(Tree tree)
  {
    // Hook up the listeners we need to trigger and display the tool-tip
    tree.addListener(SWT.MouseHover, this);
    tree.addListener(SWT.Dispose, this);
    tree.addListener(SWT.KeyDown,this);
    tree.addListener(SWT.MouseMove,this);
    // Need this to shutup SWT's default tooltip behavior
    tree.setToolTipText("");
  }
  
  @Override
  public void handleEvent(Event event)
  {
    switch (event.type)
    {
    case SWT.Dispose:
    case SWT.KeyDown:
    case SWT.MouseMove:
      // A key press, any mouse move over the tree, or tree disposal closes the current tooltip.
      if (tip == null) break;
      tip.dispose();
      tip = null;
      label = null;
      break;
    case SWT.MouseHover:
      TreeItem item = getTree().getItem(new Point(event.x,event.y));
      // Items without data have no element to build a tree path from.
      if (item != null && item.getData()!=null)
      {
        // Show the tool-tip for the tree item at the mouse coords
        String toolTipText = getTooltipText(item);
        // Null means no tooltip. An empty string still opens an empty tip.
        if (toolTipText!=null) {
           showToolTip(event,item, toolTipText);
        }
      }
      break;
    }
  }
  
  private void showToolTip(Event event, TreeItem item, String toolTipText)
  {
    // The tip may already be disposed by the label's MouseExit listener while the field still
    // holds it.
    if (tip != null && !tip.isDisposed())
    {
      tip.dispose();
    }
    
    // Create a toplevel tool window
    tip = new Shell(getTree().getShell(), SWT.ON_TOP | SWT.TOOL);
    tip.setLayout(new FillLayout());
    
    // Create a label in the tip to display the tip-text.
    label = new Label(tip, SWT.NONE);
    label.setForeground(getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
    label.setBackground(getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    label.setData("_TABLEITEM", item);
    label.setText(toolTipText);
    label.addListener(SWT.MouseExit, labelListener);
    
    // Size and place the tool-tip
    Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // Places the tip one item height below the hovered point, e.g. y 40 with item height 18 puts
    // it at tree y 58, converted to display coordinates.
    Point pt = getTree().toDisplay(event.x, event.y + item.getBounds().height);
    tip.setBounds(pt.x, pt.y, size.x, size.y);
    tip.setVisible(true);
  }
  
  final Listener labelListener = (Event event) -> {
     Label labelW = (Label) event.widget;
     Shell shell = labelW.getShell();
     switch (event.type)
     {
     case SWT.MouseExit:
       // Only the shell is disposed. The tip field keeps the disposed shell until the next tree
       // event or tooltip.
       shell.dispose();
       break;
     }
  };
  
  public String getTooltipText(TreeItem item)
  {
    IBaseLabelProvider labelProvider = getLabelProvider();
    if (labelProvider instanceof IToolTipTreePathLabelProvider)
    {
      IToolTipTreePathLabelProvider provider = (IToolTipTreePathLabelProvider) labelProvider;
      TreePath path = createTreePath(item);
      return provider.getToolTipText(path);
    }
    // Null when the label provider gives no tree path tooltips.
    return null;
  }
  
  /**
   * Recurses to the parent first, so the path runs from the root down, e.g. item C under B under A
   * gives [A, B, C].
   */
  private TreePath createTreePath(TreeItem item)
  {
    if (item.getParentItem() != null)
    {
      return createTreePath(item.getParentItem()).createChildPath(item.getData());
    }
    return new TreePath(new Object[] { item.getData() });
  }
}
