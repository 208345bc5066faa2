/*
 * Composite holding a two-column (Name, Type) single-selection tree and its viewer, wired to
 * IvyClassLabelProvider and IvyClassContentProvider. Clicking the Name header toggles inversOrder,
 * which the selector's comparator reads, then refreshes. The viewer keeps expansion across
 * refreshes. It compares variables by type and name, so rebuilt variable objects with equal type
 * and name count as the same tree element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.ui;

import ch.veltavan.ivy.guiComponents.completors.JavadocTooltipProvider;
import ch.veltavan.ivy.guiComponents.swt.viewers.ToolTipTreeViewer;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SelectionTree extends Composite
{
  public final Tree attributeTree;
  public ToolTipTreeViewer viewer;
  /**
   * False means ascending; it is toggled only by the Name header listener.
   */
  public boolean inversOrder;

  public SelectionTree(Composite parent, int style)
  {
    super(parent, style);

    // Equal weights of 1 with resizable set give both columns half the width and let the user
    // resize them.
    TreeColumnLayout layout = new TreeColumnLayout();
    this.setLayout(layout);

    attributeTree = new Tree(this, SWT.SINGLE | SWT.FULL_SELECTION);
    attributeTree.setLinesVisible(true);
    attributeTree.setHeaderVisible(true);

    final TreeColumn nameTreeColumn = new TreeColumn(attributeTree, 4);
    nameTreeColumn.setText("Name");
    layout.setColumnData(nameTreeColumn, new ColumnWeightData(1, true));

    TreeColumn typeTreeColumn = new TreeColumn(attributeTree, 4);
    typeTreeColumn.setText("Type");
    layout.setColumnData(typeTreeColumn, new ColumnWeightData(1, true));

    viewer = new ToolTipTreeViewer(attributeTree)
    {
      private TreePath[] fLastExpandedElements = new TreePath[0];
      @Override
      public void refresh()
      {
        // Expanded paths are captured before refresh and restored after it. When none are
        // expanded, the last non-empty set is reapplied, so rows hidden by a filter reopen as
        // before once they return.
        TreePath[] expandedElements = getExpandedTreePaths();
        super.refresh();
        if (expandedElements.length > 0)
        {
          setExpandedTreePaths(expandedElements);
          fLastExpandedElements = expandedElements;
        }
        else
        {
          setExpandedTreePaths(fLastExpandedElements);
        }
      }

      @Override
      protected void inputChanged(Object input, Object oldInput)
      {
        super.inputChanged(input, oldInput);
      }
    };
	  viewer.setComparer(new IElementComparer() {
		  @Override
		  public boolean equals(Object a, Object b) {
			  if (a == b) {
				  return true;
			  }
			  if ((a == null) || (b == null)) {
				  return false;
			  }

		      if ((a instanceof IVariable) && (b instanceof IVariable)) {
		    	 IVariable varA = (IVariable) a;
		    	 IVariable varB = (IVariable) b;
		    	 // Two variables with equal type and name are equal even under different parents,
		    	 // for example an "id" field of the same type in two objects.
		    	 if (varA.getType().equals(varB.getType()) && varA.getName().equals(varB.getName())) {
		    		return true;
		    	 }
		    	 return false;
		      }

		      return a.equals(b);
		   }

		   @Override
		   public int hashCode(Object element) {
			    // Hashes the same type and name that equals compares, keeping hashCode consistent
			    // with equals.
			    if (element instanceof IVariable) {
			    	IVariable variable = (IVariable) element;
			    	HashCodeBuilder builder = new HashCodeBuilder();
					return builder.append(variable.getType()).append(variable.getName()).toHashCode();
			    }

			    return element.hashCode();
		   }
	  });

    nameTreeColumn.addListener(SWT.Selection, e -> {
		SelectionTree.this.inversOrder = !SelectionTree.this.inversOrder;
		if (SelectionTree.this.inversOrder)
		{
			attributeTree.setSortDirection(SWT.DOWN);
		}
		else
		{
			attributeTree.setSortDirection(SWT.UP);
		}
		// Refresh re-sorts with the flipped flag, and the header arrow is updated first to match.
		viewer.refresh();
	});

    viewer.setLabelProvider(new IvyClassLabelProvider());
    viewer.setContentProvider(new IvyClassContentProvider());

    // The initial indicator shows Name ascending, matching inversOrder starting false.
    attributeTree.setSortColumn(nameTreeColumn);
    attributeTree.setSortDirection(SWT.UP);
  }

  /**
   * Relies on the label provider being the IvyClassLabelProvider set in the constructor; the cast
   * fails if it has been replaced.
   */
  public void setHelpTextProvider(JavadocTooltipProvider helpTextProvider)
  {
    ((IvyClassLabelProvider) viewer.getLabelProvider()).setHelpTextProvider(helpTextProvider);
  }
}
