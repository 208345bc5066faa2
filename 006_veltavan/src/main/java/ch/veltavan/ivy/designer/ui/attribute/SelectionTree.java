/*
 * Builds a composite holding a single-selection, full-row tree with Name and Type columns of equal
 * weight, and wraps it in a viewer that uses IvyClassLabelProvider and IvyClassContentProvider.
 * The viewer's refresh restores the expanded paths, falling back to the last non-empty set. A
 * comparer treats two variables as the same element when their type and name match. Clicking the
 * Name header flips the public inversOrder flag, which the comparator in
 * IvyScriptAttributeSelector reads, and then refreshes the viewer to re-sort.
 */
package ch.veltavan.ivy.designer.ui.attribute;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SelectionTree extends Composite
{
  public final Tree attributeTree;
  public ToolTipTreeViewer viewer;
  /**
   * Starts false, meaning ascending order, which matches the initial SWT.UP indicator.
   */
  public boolean inversOrder;

  public SelectionTree(Composite parent, int style)
  {
    super(parent, style);
    TreeColumnLayout layout = new TreeColumnLayout();
    setLayout(layout);

    attributeTree = new Tree(this, SWT.SINGLE | SWT.FULL_SELECTION);
    attributeTree.setLinesVisible(true);
    attributeTree.setHeaderVisible(true);

    TreeColumn nameTreeColumn = new TreeColumn(attributeTree, 4);
    nameTreeColumn.setText("Name");
    layout.setColumnData(nameTreeColumn, new ColumnWeightData(1, true));

    TreeColumn typeTreeColumn = new TreeColumn(attributeTree, 4);
    typeTreeColumn.setText("Type");
    layout.setColumnData(typeTreeColumn, new ColumnWeightData(1, true));

    viewer = new ToolTipTreeViewer(attributeTree)
    {
      // Remembers the last non-empty set of expanded paths across refreshes.
      private TreePath[] fLastExpandedElements = new TreePath[0];

      @Override
      public void refresh()
      {
        // The expanded paths are captured before refresh. If nothing is expanded at that moment,
        // the last non-empty set is applied again, so an expansion lost on one refresh comes back
        // on the next.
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
      protected void inputChanged(Object input, Object oldInput) {
        super.inputChanged(input, oldInput);
      }
    };

    // Two distinct IVariable objects with equal type and name count as the same element, so saved
    // expanded paths and the selection still match after a refresh that creates new variable
    // objects.
    viewer.setComparer(new IElementComparer()
    {
      @Override
      public boolean equals(Object a, Object b)
      {
        if (a == b) {
          return true;
        }
        if (a == null || b == null) {
          return false;
        }
        if (a instanceof IVariable && b instanceof IVariable)
        {
          var varA = (IVariable) a;
          var varB = (IVariable) b;
          if (varA.getType().equals(varB.getType())
                  && varA.getName().equals(varB.getName())) {
            return true;
          }

          return false;
        }
        return a.equals(b);
      }

      @Override
      public int hashCode(Object element)
      {
        if (element instanceof IVariable) {
          var variable = (IVariable) element;
          HashCodeBuilder builder = new HashCodeBuilder();
          // Built from the same type and name that equals compares, so elements that are equal
          // always get the same hash.
          return builder.append(variable.getType()).append(variable.getName()).toHashCode();
        }
        return element.hashCode();
      }
    });

    nameTreeColumn.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event e) {
        // ui feedback for design user
        inversOrder = !inversOrder;
        // The first click turns on inverse order and shows a descending indicator; the next click
        // switches back.
        if(inversOrder) {
          attributeTree.setSortDirection(SWT.DOWN);
        } else {
          attributeTree.setSortDirection(SWT.UP);
        }

        // Refreshing re-sorts the rows, because the comparator reads the flag that was just
        // toggled.
        viewer.refresh();
      }
    });
    viewer.setLabelProvider(new IvyClassLabelProvider());
    viewer.setContentProvider(new IvyClassContentProvider());

    attributeTree.setSortColumn(nameTreeColumn);
    attributeTree.setSortDirection(SWT.UP);
  }

  /**
   * Relies on the label provider set in the constructor still being an IvyClassLabelProvider; any
   * other provider makes this cast fail.
   */
  public void setHelpTextProvider(JavadocTooltipProvider helpTextProvider)
  {
    ((IvyClassLabelProvider) viewer.getLabelProvider()).setHelpTextProvider(helpTextProvider);
  }
}
