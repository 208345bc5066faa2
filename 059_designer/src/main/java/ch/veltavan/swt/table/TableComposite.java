/*
 * Shows a list of rows in an editable table viewer with an optional vertical action bar beside it.
 * The list `items` is itself the viewer's input, so adding, removing, moving or replacing a row
 * changes that list, then calls `viewer.refresh()` and `fireChanged()`. Columns made by
 * `addColumn` report edits back through a change listener, and edits of immutable rows through
 * `replaceRow`. The cell navigator and the add button both create rows through `addRow`, which
 * only works once `withNewRowSupplier` has been called. Text and combo cell editors hand Tab and
 * arrow keys to the navigator so editing can move between cells.
 */
package ch.veltavan.swt.table;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.editors.AbstractTableViewerCellNavigator;
import ch.veltavan.swt.editors.StringComboBoxCellEditor;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * An editable table of rows of type <code>T</code>: columns are added with
 * {@link #addColumn(String, ColumnLayoutData)} and set up fluently, the rows are set with
 * {@link #setItems(List)}. An optional action bar beside the table adds and removes rows. Listeners
 * added with {@link #addChangeListener(Runnable)} hear of every change made in the table.
 *
 * @param <T> the type of the rows
 */
public class TableComposite<T> extends Composite
{
  protected final TableViewer viewer;
  protected final AbstractTableViewerCellNavigator cellNavigator;

  /**
   * Decides whether `replaceRow` always swaps the row or only when an edit produced a different
   * object.
   */
  private final Mutability dataMutability;
  private final Composite tableWrapper;
  private final TableColumnLayout tableLayout = new TableColumnLayout();
  private final List<Runnable> changeListeners = new ArrayList<>();
  private final List<BooleanSupplier> editorPopupIsOpenFunctions = new ArrayList<>();
  /**
   * The same list object the viewer shows; `setItems` swaps in a new one and resets the input, so
   * every other change must be followed by a refresh.
   */
  private List<T> items = new ArrayList<>();
  private Supplier<T> newRowSupplier;
  private ToolBar actionBar;

  public TableComposite(Composite parent, int style)
  {
    this(parent, style, Mutability.MUTABLE);
  }

  public TableComposite(Composite parent, int style, Mutability dataMutability)
  {
    super(parent, style);
    this.dataMutability = dataMutability;
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);

    // `TableColumnLayout` needs the table to be the only child of the composite it lays out, hence
    // the extra wrapper.
    tableWrapper = new Composite(this, SWT.NONE);
    tableWrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    tableWrapper.setLayout(tableLayout);
    viewer = new TableViewer(tableWrapper, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
    viewer.getTable().setHeaderVisible(true);
    viewer.getTable().setLinesVisible(true);
    viewer.setContentProvider(ArrayContentProvider.getInstance());
    // Because the input is the live list, a change to `items` followed by a refresh is all it
    // takes to update the view.
    viewer.setInput(items);
    ColumnViewerToolTipSupport.enableFor(viewer);
    // Tab moves editing to the next cell, and the keyboard can start editing a cell.
    TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer),
            ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
    // When editing moves past the last row, the navigator asks this table for a new row; with no
    // row supplier it gets null and editing stays where it is.
    cellNavigator = new AbstractTableViewerCellNavigator(viewer)
    {
      @Override
      protected Object addRow()
      {
        return TableComposite.this.addRow();
      }
    };
  }

  public TableViewer getViewer()
  {
    return viewer;
  }

  public Table getTable()
  {
    return viewer.getTable();
  }

  public TypedTableViewerColumn<T> addColumn(String header, ColumnLayoutData layoutData)
  {
    // The index equals the current column count, so the column is appended at the right end.
    return addColumn(header, layoutData, viewer.getTable().getColumnCount());
  }

  /**
   * @param index the position of the column in the table
   */
  public TypedTableViewerColumn<T> addColumn(String header, ColumnLayoutData layoutData, int index)
  {
    TypedTableViewerColumn<T> column = new TypedTableViewerColumn<>(viewer, SWT.NONE, index);
    column.getColumn().setText(header);
    tableLayout.setColumnData(column.getColumn(), layoutData);
    // After an edit changes a value, the whole viewer is refreshed (other cells may depend on the
    // value) and the table's listeners are told.
    column.setChangeListener(() -> {
      viewer.refresh();
      fireChanged();
    });
    // Edits made with immutable editing support hand the old and new row to `replaceRow`.
    column.setRowReplacer(this::replaceRow);
    return column;
  }

  /**
   * @return a copy of the rows shown
   */
  public List<T> getItems()
  {
    return new ArrayList<>(items);
  }

  public void setItems(List<T> newItems)
  {
    // The caller's list is copied, so later changes on either side do not reach the other; null
    // gives an empty table.
    items = new ArrayList<>(newItems == null ? List.of() : newItems);
    viewer.setInput(items);
  }

  public TableComposite<T> withNewRowSupplier(Supplier<T> supplier)
  {
    this.newRowSupplier = supplier;
    return this;
  }

  /**
   * Adds the action bar beside the table; {@link #createActionBar(ToolBar)} fills it.
   */
  public TableComposite<T> withActionBar()
  {
    // Only the first call builds the bar; the second grid column puts it to the right of the
    // table.
    if (actionBar == null)
    {
      ((GridLayout) getLayout()).numColumns = 2;
      actionBar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL);
      actionBar.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));
      createActionBar(actionBar);
    }
    return this;
  }

  /**
   * Fills the action bar: by default with the add and the remove button.
   */
  protected void createActionBar(ToolBar bar)
  {
    createAddButton(bar);
    createRemoveButton(bar);
  }

  protected ToolItem createAddButton(ToolBar bar)
  {
    ToolItem add = new ToolItem(bar, SWT.PUSH);
    add.setImage(IconFactory.get(bar).getAdd(Size.SIZE_16));
    add.setToolTipText("Add");
    add.addListener(SWT.Selection, event -> {
      Object row = addRow();
      if (row != null)
      {
        // Starts editing the first column of the new row; `addRow` returns null when no row
        // supplier is set.
        viewer.editElement(row, 0);
      }
    });
    return add;
  }

  protected ToolItem createRemoveButton(ToolBar bar)
  {
    ToolItem remove = new ToolItem(bar, SWT.PUSH);
    remove.setImage(IconFactory.get(bar).getDelete(Size.SIZE_16));
    remove.setToolTipText("Remove");
    remove.addListener(SWT.Selection, event -> removeSelectedRows());
    return remove;
  }

  protected ToolItem createUpButton(ToolBar bar)
  {
    ToolItem up = new ToolItem(bar, SWT.PUSH);
    up.setImage(IconFactory.get(bar).getArrowUpBlue(Size.SIZE_16));
    up.setToolTipText("Move up");
    up.addListener(SWT.Selection, event -> moveSelectedRow(-1));
    return up;
  }

  protected ToolItem createDownButton(ToolBar bar)
  {
    ToolItem down = new ToolItem(bar, SWT.PUSH);
    down.setImage(IconFactory.get(bar).getArrowDownGreen(Size.SIZE_16));
    down.setToolTipText("Move down");
    down.addListener(SWT.Selection, event -> moveSelectedRow(1));
    return down;
  }

  /**
   * @return the actions on the rows of this table
   */
  protected TableAction<T> getActions()
  {
    return new TableAction<>()
    {
      @Override
      public void addRow()
      {
        Object row = TableComposite.this.addRow();
        if (row != null)
        {
          viewer.editElement(row, 0);
        }
      }

      @Override
      public void removeItem()
      {
        removeSelectedRows();
      }

      @Override
      public void moveUp()
      {
        moveSelectedRow(-1);
      }

      @Override
      public void moveDown()
      {
        moveSelectedRow(1);
      }
    };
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

  /**
   * Registers a function that tells whether a pop-up of a cell editor (e.g. content assist) is open.
   */
  public void registerEditorPopupIsOpenFunction(BooleanSupplier popupIsOpen)
  {
    editorPopupIsOpenFunctions.add(popupIsOpen);
  }

  /**
   * @return whether a pop-up of one of the cell editors is open
   */
  protected boolean isEditorPopupOpen()
  {
    // False when no function is registered; true as soon as any one reports an open pop-up.
    return editorPopupIsOpenFunctions.stream().anyMatch(BooleanSupplier::getAsBoolean);
  }

  public TextCellEditor createTextCellEditor()
  {
    TextCellEditor editor = new TextCellEditor(viewer.getTable());
    // Routes traversal keys in the editor to `cellNavigator`, which moves editing to a
    // neighbouring cell.
    TraverseKeyListener.install(editor.getControl(), cellNavigator);
    return editor;
  }

  /**
   * A single line text cell editor on a styled text (which content proposals can work on).
   */
  public CellEditor createStyledTextCellEditor()
  {
    CellEditor editor = new StyledTextCellEditor(viewer.getTable());
    TraverseKeyListener.install(editor.getControl(), cellNavigator);
    return editor;
  }

  public CellEditor createCheckBoxCellEditor()
  {
    // No traverse listener is installed here, so keys do not move editing out of a check box cell.
    return new CheckboxCellEditor(viewer.getTable());
  }

  /**
   * A combo cell editor that offers the values and accepts others typed by the user.
   */
  public StringComboBoxCellEditor createExandableComboCellEditor(List<String> values)
  {
    StringComboBoxCellEditor editor = new StringComboBoxCellEditor(viewer.getTable(), values.toArray(String[]::new));
    TraverseKeyListener.install(editor.getControl(), cellNavigator);
    return editor;
  }

  private static final class StyledTextCellEditor extends CellEditor
  {
    private StyledText text;

    private StyledTextCellEditor(Composite parent)
    {
      super(parent);
    }

    @Override
    protected Control createControl(Composite parent)
    {
      text = new StyledText(parent, SWT.SINGLE);
      // Enter (default selection) commits the value, and Escape cancels the edit.
      text.addListener(SWT.DefaultSelection, event -> fireApplyEditorValue());
      text.addListener(SWT.KeyDown, event -> {
        if (event.character == SWT.ESC)
        {
          fireCancelEditor();
        }
      });
      return text;
    }

    @Override
    protected Object doGetValue()
    {
      return text.getText();
    }

    @Override
    protected void doSetFocus()
    {
      text.setFocus();
      // Selects all of the text so that typing replaces the old value.
      text.selectAll();
    }

    @Override
    protected void doSetValue(Object value)
    {
      // A null value is shown as empty text.
      text.setText(value == null ? "" : value.toString());
    }
  }

  private T addRow()
  {
    // Without a supplier nothing is added, and callers treat null as "no row".
    if (newRowSupplier == null)
    {
      return null;
    }
    T row = newRowSupplier.get();
    // The new row is appended at the end, then selected and scrolled into view.
    items.add(row);
    viewer.refresh();
    viewer.setSelection(new StructuredSelection(row), true);
    fireChanged();
    return row;
  }

  private void removeSelectedRows()
  {
    IStructuredSelection selection = viewer.getStructuredSelection();
    if (selection.isEmpty())
    {
      return;
    }
    for (Object row : selection.toList())
    {
      // `List.remove(Object)` removes the first element equal to the selected row, so when rows
      // compare equal by value, the copy removed may be an earlier one.
      items.remove(row);
    }
    viewer.refresh();
    fireChanged();
  }

  private void moveSelectedRow(int offset)
  {
    // Only the first selected row is moved. For example, with 3 rows and row 2 selected, a move
    // down gives target 3, which is not less than the size, so nothing happens; row 0 moved up
    // gives -1 and also returns.
    int index = viewer.getTable().getSelectionIndex();
    int target = index + offset;
    if (index < 0 || target < 0 || target >= items.size())
    {
      return;
    }
    T row = items.remove(index);
    items.add(target, row);
    viewer.refresh();
    // The moved row is selected again at its new place, so repeated clicks keep moving the same
    // row.
    viewer.getTable().setSelection(target);
    fireChanged();
  }

  private void replaceRow(T oldRow, T newRow)
  {
    // A mutable row that was changed in place (same object) needs no swap, only a refresh.
    // Otherwise `indexOf` finds the first equal row, and if none is found the list is left
    // unchanged.
    if (dataMutability == Mutability.IMMUTABLE || oldRow != newRow)
    {
      int index = items.indexOf(oldRow);
      if (index >= 0)
      {
        items.set(index, newRow);
      }
    }
    viewer.refresh();
  }
}
