package ch.veltavan.swt.tree;

import ch.veltavan.swt.editors.AbstractTreeViewerCellNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * An editable tree table of rows of type <code>T</code>: the root row is set with
 * {@link #setRootItem(Object)}, the tree below it is walked with the providers given to
 * {@link #withTreeStructureProviders(Function, Function)}. Columns are added with
 * {@link #addColumn(String, ColumnLayoutData)} and set up fluently. Listeners added with
 * {@link #addChangeListener(Runnable)} hear of every edit.
 *
 * @param <T> the type of the rows
 */
public class TreeTableComposite<T> extends Composite
{
  private final TreeViewer viewer;
  private final TreeColumnLayout treeLayout = new TreeColumnLayout();
  private final List<Runnable> changeListeners = new ArrayList<>();
  private Function<T, T> parentProvider = element -> null;
  private Function<T, List<T>> childrenProvider = element -> List.of();
  private T rootItem;

  public TreeTableComposite(Composite parent, int style)
  {
    super(parent, style);
    setLayout(treeLayout);
    viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
    viewer.getTree().setHeaderVisible(true);
    viewer.getTree().setLinesVisible(true);
    viewer.setContentProvider(new StructureContentProvider());
    ColumnViewerToolTipSupport.enableFor(viewer);
    TreeViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer),
            ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
    createCellNavigator(viewer);
  }

  /**
   * Creates the navigator that moves the editing between the cells; subclasses that edit cells
   * create one of their own.
   */
  protected AbstractTreeViewerCellNavigator createCellNavigator(TreeViewer treeViewer)
  {
    return new AbstractTreeViewerCellNavigator(treeViewer)
    {
    };
  }

  public TreeViewer getViewer()
  {
    return viewer;
  }

  public Tree getTree()
  {
    return viewer.getTree();
  }

  /**
   * @param parent gives the parent of a row (<code>null</code> for the root)
   * @param children gives the children of a row
   */
  public void withTreeStructureProviders(Function<T, T> parent, Function<T, List<T>> children)
  {
    this.parentProvider = parent;
    this.childrenProvider = children;
  }

  public TypedTreeViewerColumn<T> addColumn(String header, ColumnLayoutData layoutData)
  {
    return addColumn(header, layoutData, viewer.getTree().getColumnCount());
  }

  /**
   * @param index the position of the column in the tree
   */
  public TypedTreeViewerColumn<T> addColumn(String header, ColumnLayoutData layoutData, int index)
  {
    TypedTreeViewerColumn<T> column = new TypedTreeViewerColumn<>(viewer, SWT.NONE, index);
    column.getColumn().setText(header);
    treeLayout.setColumnData(column.getColumn(), layoutData);
    column.withChangeNotifier(() -> {
      viewer.refresh();
      fireChanged();
    });
    return column;
  }

  /**
   * Shows the row as the single top row of the tree.
   */
  public void setRootItem(T root)
  {
    this.rootItem = root;
    viewer.setInput(root);
  }

  public T getRootItem()
  {
    return rootItem;
  }

  public void addChangeListener(Runnable listener)
  {
    changeListeners.add(listener);
  }

  protected void fireChanged()
  {
    for (Runnable listener : new ArrayList<>(changeListeners))
    {
      listener.run();
    }
  }

  private final class StructureContentProvider implements ITreeContentProvider
  {
    @Override
    public Object[] getElements(Object input)
    {
      return input == null ? new Object[0] : new Object[] {input};
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object[] getChildren(Object parent)
    {
      List<T> children = childrenProvider.apply((T) parent);
      return children == null ? new Object[0] : children.toArray();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getParent(Object element)
    {
      return parentProvider.apply((T) element);
    }

    @Override
    public boolean hasChildren(Object element)
    {
      return getChildren(element).length > 0;
    }
  }
}
