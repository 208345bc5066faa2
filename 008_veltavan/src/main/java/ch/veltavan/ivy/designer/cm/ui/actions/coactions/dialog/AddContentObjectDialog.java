/*
 * Shows a modal dialog where the user fills an editable table of content objects to create under a
 * parent content object, one row per object with type, name and value. The dialog edits its own
 * list of the caller's descriptors. Each edit, added or deleted row and selection change goes
 * through refreshUI or refreshValidationState. These revalidate every row, alone and pairwise for
 * clashing absolute URIs, show a message in the title area and disable OK while any row has an
 * ERROR. KeyNavigatorHandler instances on the column editors move editing with Tab and Enter and
 * can append rows; Ctrl+Del deletes a row and Ctrl+. jumps to the first flagged row.
 */
package ch.veltavan.ivy.designer.cm.ui.actions.coactions.dialog;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.designer.cm.ui.actions.coactions.ContentObjectDescriptor;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.helper.TableResizeListener;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectDescriptorValidationResult;
import ch.veltavan.ivy.designer.cm.ui.validator.ContentObjectNameValidator;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.icons.CoImageFactory;
import ch.veltavan.swt.editors.EnhancedTextEditor;
import ch.veltavan.swt.icons.IconFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class AddContentObjectDialog extends TitleAreaDialog
{
  /**
   * Shared by both rows of a clash; MessageFormat.format is applied with the row name, but the
   * text has no placeholder, so the message appears exactly as written.
   */
  private static final String CO_NAME_ERROR_DUPLICATE_CREATION = "You are about to create 2 or more " +
      "content objects with the same name. It is not allowed to do.";
  /**
   * Column indexes follow the creation order in createContentTable (type, name, value), and the
   * literal cases in AddCOTableColumnLabelProvider.getText rely on the same numbers.
   */
  private static final int COLUMN_TYPE_INDEX = 0;
  private static final int COLUMN_NAME_INDEX = 1;
  private static final int COLUMN_VALUE_INDEX = 2;
  private static final String COLUMN_TYPE_TITLE = "Type";
  private static final String COLUMN_NAME_TITLE = "Name";
  private static final String COLUMN_VALUE_TITLE = "Value";
  private static final String DIALOG_TITLE = "Add Content Object";
  private static final String TITLE_AREA_TITLE = "Content Management System";
  /**
   * Default title-area message, also returned by getFirstErrorMessage as a NONE result when no row
   * has an error or warning.
   */
  public static final String CREATE_CO_TIPS = "When entering a relative or absolute CMS URI (e.g. folder/contentObject or /folder/contentObject)"
      + " the required folder structure will be created.";
  /**
   * Relative row names are resolved against this object's URI, and each name is validated against
   * it.
   */
  private final ContentObject parentContentObject;
  /**
   * The dialog's own list; its order is the table row order, so list indexes are used directly as
   * table row indexes and the reverse.
   */
  private final List<ContentObjectDescriptor> coList;
  /**
   * Keyed by descriptor; removeCreateValueEditor disposes both the editor control and the
   * TableEditor stored for a key.
   */
  private final Map<Object, TableEditor> createValueEditors = new HashMap<>();
  private TableViewer tableViewer;
  private Table table;
  private final Display display;
  /**
   * Enabled only while more than one row exists, so deleting through the button never empties the
   * table.
   */
  private Button btnDeleteRow;
  private Composite coActionContainer;
  /**
   * Holds the action bar and the table; it also takes focus on Mac to commit a pending cell edit.
   */
  private Composite container;
  /**
   * One handler per column, each attached to that column's editor; the index tells the handler
   * which column Tab and Enter navigation starts from.
   */
  private final KeyNavigatorHandler nameCellHandler = new KeyNavigatorHandler(COLUMN_NAME_INDEX);
  private final KeyNavigatorHandler valueCellHandler = new KeyNavigatorHandler(COLUMN_VALUE_INDEX);
  private final KeyNavigatorHandler typeCellHandler = new KeyNavigatorHandler(COLUMN_TYPE_INDEX);

  /**
   * The pending edit is committed before closing, so getCoList sees the last typed text.
   */
  @Override
  protected void okPressed()
  {
    applyFinalCellEditValue();
    super.okPressed();
  }

  // On Mac, moving the focus away from the table applies a pending cell edit
  private void applyFinalCellEditValue()
  {
    if (SystemUtils.IS_OS_MAC)
    {
      container.setFocus();
    }
  }

  /**
   * Only the list is copied: rows can be added and removed without touching the caller's list, but
   * the descriptor objects are shared, so name and value edits reach the caller's objects.
   */
  public AddContentObjectDialog(Shell parentShell, List<ContentObjectDescriptor> coList,
      ContentObject parentCo)
  {
    super(parentShell);
    // Modal to the parent shell and resizable; there is no help button.
    setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.PRIMARY_MODAL);
    setHelpAvailable(false);
    // Kept for the red system color that marks names with errors.
    display = parentShell.getDisplay();
    parentContentObject = parentCo;
    this.coList = new ArrayList<>();
    this.coList.addAll(coList);
    // Every row has a validation result before the table first reads them.
    validateCoInList();
  }

  /**
   * select cell to be edit.
   *
   * @param rowIndex - 0 base. Row index between 0 and row count
   * @param columnIndex - 0 base. Column index between 0 and column count
   */
  private void editCellInTable(int rowIndex, int columnIndex)
  {
    // Out-of-range calls do nothing; for example editCellInTable(0, 1) on an empty table opens no
    // editor.
    if ((rowIndex >= 0) && (rowIndex < table.getItemCount()) &&
        (columnIndex >= 0) && (columnIndex < table.getColumnCount()))
    {
      // Revalidating first makes the title message match the current state when the editor opens.
      refreshValidationState();
      tableViewer.editElement(coList.get(rowIndex), columnIndex);
    }
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    getShell().setText(DIALOG_TITLE);
    setTitle(TITLE_AREA_TITLE);
    setMessage(CREATE_CO_TIPS);
    setTitleImage(CoImageFactory.get().getCmsWizardHeader());
    // The base class returns the composite; its layout is replaced by one column with no vertical
    // spacing or margin, so the button row sits right above the table.
    container = (Composite) super.createDialogArea(parent);
    GridLayout glContainer = new GridLayout(1, false);
    glContainer.verticalSpacing = 0;
    glContainer.marginHeight = 0;
    container.setLayout(glContainer);
    // A one-column GridLayout places children in creation order, so the buttons appear above the
    // table.
    createCoActionContainer();
    createContentTable();
    return container;
  }

  private void createCoActionContainer()
  {
    coActionContainer = new Composite(container, SWT.NONE);
    coActionContainer.setLayout(new RowLayout(SWT.HORIZONTAL));
    // Right-aligned; grabs horizontal space but not vertical.
    coActionContainer.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
        true, false, 1, 1));
    createBtnAddRow();
    createBtnDeleteRow();
  }

  private void createBtnAddRow()
  {
    Button btnAddRow = new Button(coActionContainer, SWT.NONE);
    // Only a mouse release adds a row; a keyboard press of the button sends a selection event,
    // which is not listened for.
    btnAddRow.addMouseListener(new AddRowListener());
    btnAddRow.setToolTipText("Add a new row");
    btnAddRow.setImage((Image)IconFactory.get(btnAddRow).getAdd(Size.SIZE_16));
  }

  private void createBtnDeleteRow()
  {
    btnDeleteRow = new Button(coActionContainer, SWT.NONE);
    btnDeleteRow.setToolTipText("Remove the selected row");
    // Initial state; refreshTable updates it on every list change.
    btnDeleteRow.setEnabled(coList.size() > 1);
    btnDeleteRow.addMouseListener(new DeleteRowListener());
    btnDeleteRow.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
        ISharedImages.IMG_TOOL_DELETE));
  }

  private void createContentTable()
  {
    // FULL_SELECTION selects whole rows; the selection index drives deleteRow, and the first
    // selected element drives updateErrorMessage.
    tableViewer = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
    table = tableViewer.getTable();
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // A click on empty table area appends a row.
    table.addMouseListener(new AddRowByMouseListener());
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    // Creation order fixes the column indexes to 0, 1 and 2, matching the COLUMN_*_INDEX
    // constants.
    createTypeColumn();
    createNameColumn();
    createValueColumn();
    // Selecting another row revalidates and shows that row's message in the title area.
    tableViewer.addSelectionChangedListener(event -> refreshValidationState());
    tableViewer.setContentProvider(new ArrayContentProvider());
    // The viewer gets an array snapshot, so refreshTable sets the input again after each list
    // change.
    tableViewer.setInput(coList.toArray());
    // Ctrl+Del while the table itself, not a cell editor, has focus.
    table.addKeyListener(new DeleteRowListener());
    TableResizeListener resizeListener = new TableResizeListener(container, table);
    resizeListener.addStaticWithColumn(COLUMN_TYPE_INDEX);
    container.addListener(SWT.Resize, resizeListener);
    // Needs the columns to exist; it installs the focus cell manager whose focus cell deleteRow
    // reads.
    setTableNavigationStrategy();
  }

  private void createNameColumn()
  {
    TableViewerColumn tableViewerColumnName = new TableViewerColumn(tableViewer,
        SWT.NONE);
    tableViewerColumnName.setLabelProvider(new AddCOTableColumnLabelProvider(
        COLUMN_NAME_INDEX));
    tableViewerColumnName.setEditingSupport(new NameEditingSupport(tableViewer));
    TableColumn tableColumnName = tableViewerColumnName.getColumn();
    tableColumnName.setToolTipText("Name can be relative or absolute URI");
    tableColumnName.setWidth(130);
    tableColumnName.setText(COLUMN_NAME_TITLE);
  }

  private void createValueColumn()
  {
    TableViewerColumn tableViewerColumnValue = new TableViewerColumn(
        tableViewer, SWT.NONE);
    tableViewerColumnValue.setLabelProvider(new AddCOTableColumnLabelProvider(
        COLUMN_VALUE_INDEX));
    tableViewerColumnValue.setEditingSupport(new ValueEditingSupport(
        tableViewer));
    TableColumn tableColumnValue = tableViewerColumnValue.getColumn();
    tableColumnValue.setWidth(265);
    tableColumnValue.setText(COLUMN_VALUE_TITLE);
    tableColumnValue
        .setToolTipText("The string content object value can be edited directly."
            + "\nFor file types content object, the value can be imported from file by clicking to the button.");
  }

  private void createTypeColumn()
  {
    TableViewerColumn tableViewerColumnType = new TableViewerColumn(tableViewer,
        SWT.NONE);
    tableViewerColumnType.setLabelProvider(new AddCOTableColumnLabelProvider(
        COLUMN_TYPE_INDEX));
    tableViewerColumnType.setEditingSupport(new TypeEditingSupport(tableViewer));
    TableColumn tableColumnType = tableViewerColumnType.getColumn();
    tableColumnType.setWidth(90);
    tableColumnType.setText(COLUMN_TYPE_TITLE);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // The & prefix gives each label a mnemonic; no button is made the default, so Enter in the
    // table is left to the cell editors rather than pressing OK.
    createButton(parent, IDialogConstants.OK_ID,
        "&" + IDialogConstants.OK_LABEL, false);
    createButton(parent, IDialogConstants.CANCEL_ID,
        "&" + IDialogConstants.CANCEL_LABEL, false);
    // The first refresh waits until now because refreshValidationState enables or disables the OK
    // button, which exists only after createButton; then the name cell of the first row opens.
    refreshUI();
    editCellInTable(0, 1);
  }

  @Override
  protected Point getInitialSize()
  {
    // Fixed starting size in pixels; the shell stays resizable.
    return new Point(650, 350);
  }

  /**
   * Appends a row when a mouse release lands on table area that holds no row.
   */
  private final class AddRowByMouseListener extends MouseAdapter
  {

    @Override
    public void mouseUp(MouseEvent e)
    {
      // Pixel height of the header plus every row. With a 20 px header, 18 px rows and 3 rows it
      // is 74, so in a 200 px high client area a click at y = 100 adds a row.
      int contentHeight = table.getHeaderHeight()
          + table.getItemHeight() * table.getItemCount();
      int contentWidth = 0;
      for (TableColumn col : table.getColumns())
      {
        contentWidth += col.getWidth();
      }
      // The rows do not fill the visible area, so any click below the last row counts.
      if (contentHeight < table.getClientArea().height)
      {
        if (e.y > contentHeight)
        {
          addNewCoItemToTable();
        }
      }
      else
      {
        // The rows fill the area; a row is added only if no item lies under the point and the
        // click is left of the right edge of the last column.
        TableItem item = table.getItem(new Point(e.x, e.y));
        if (item == null && e.x < contentWidth)
        {
          addNewCoItemToTable();
        }
      }
    }

  }

  /**
   * Serves the delete button through mouse releases and the table and import button through key
   * releases; the mouse path relies on the button being disabled at one row, while the key path
   * checks the count itself.
   */
  private class DeleteRowListener extends MouseAdapter implements KeyListener
  {
    @Override
    public void mouseUp(MouseEvent e)
    {
      deleteRow();
    }

    @Override
    public void keyPressed(KeyEvent keyEvent)
    {

    }

    @Override
    public void keyReleased(KeyEvent keyEvent)
    {
      deleteRowWithKey(keyEvent);
    }
  }

  private void deleteRowWithKey(KeyEvent keyEvent)
  {
    // The modifier state must be exactly Ctrl, so Ctrl+Shift+Del is ignored; doit = false stops
    // the key from further handling, and the size check keeps at least one row.
    if ((keyEvent.stateMask == SWT.CTRL)
        && (keyEvent.keyCode == SWT.DEL) && (coList.size() > 1))
    {
      deleteRow();
      keyEvent.doit = false;
    }
  }

  /**
   * Ctrl+. opens the name editor of the first row whose result is not NONE, so warnings count as
   * well as errors.
   */
  private void findErrorName(KeyEvent keyEvent)
  {
    if ((keyEvent.stateMask == SWT.CTRL)
        && (keyEvent.keyCode == '.'))
    {
      for (ContentObjectDescriptor row : coList)
      {
        if (row.getValidationResult().type() != IMessageProvider.NONE)
        {
          editCellInTable(coList.indexOf(row), COLUMN_NAME_INDEX);
          return;
        }
      }
    }
  }

  private void deleteRow()
  {
    // Captured before removal because the refresh changes the viewer state; it tells which column
    // to focus afterwards.
    ViewerCell focusedCell = tableViewer.getColumnViewerEditor().getFocusCell();
    int index = table.getSelectionIndex();
    // -1 means no row is selected, and nothing is removed then.
    if (index != -1 && index < coList.size())
    {
      // Disposes the value editors stored for the deleted row and for every row after it.
      removeBrokenCreateValueEditor(index);
      coList.remove(index);
      refreshUI();
      forcusToEditableCell(focusedCell, index);
    }
  }

  /**
   * After a delete, reopens editing near the deleted row; nothing happens when no cell had focus.
   */
  private void forcusToEditableCell(ViewerCell focusedCell, int index)
  {
    if (focusedCell != null)
    {
      // The same index now holds the next row; if the last row was deleted it is clamped, so
      // deleting index 2 of 3 rows moves to index 1.
      int rowIndex = index >= coList.size() ? (coList.size() - 1) : index;
      int colIndex = focusedCell.getColumnIndex();
      ContentObjectDescriptor row = coList.get(rowIndex);
      // The column is kept only if it is editable in the new row: type unless opened from file,
      // value only if typeable, else name. Focus on value with a non-typeable row goes to name.
      colIndex = (colIndex == COLUMN_TYPE_INDEX && !row.isOpenFromFile()) ? COLUMN_TYPE_INDEX
          : colIndex == COLUMN_VALUE_INDEX && row.isTypeable() ?
              COLUMN_VALUE_INDEX : COLUMN_NAME_INDEX;
      editCellInTable(rowIndex, colIndex);
      table.setSelection(rowIndex);
    }
  }

  private final class AddRowListener extends MouseAdapter
  {
    @Override
    public void mouseUp(MouseEvent e)
    {
      addNewCoItemToTable();
    }
  }

  /**
   * Appends an empty descriptor, revalidates everything through refreshUI and opens the new row's
   * name cell.
   */
  private void addNewCoItemToTable()
  {
    coList.add(new ContentObjectDescriptor());
    refreshUI();
    editCellInTable(coList.size() -1, COLUMN_NAME_INDEX);
  }

  /**
   * Name column editor: one shared text editor whose validator writes each change into the row at
   * once, so clash and name errors update while typing.
   */
  private final class NameEditingSupport extends EditingSupport
  {
    private final CellEditor fCellEditor;
    /**
     * Snapshot taken in getValue when editing starts; cancelEditor restores it because the
     * validator has already overwritten the name.
     */
    private ContentObjectDescriptor tempElement;
    private String tempName = "";

    private NameEditingSupport(ColumnViewer viewer)
    {
      super(viewer);
      fCellEditor = new EnhancedTextEditor(table);
      fCellEditor.getControl().addKeyListener(nameCellHandler);
      fCellEditor.addListener(new ICellEditorListener()
      {

        @Override
        public void editorValueChanged(boolean valid, boolean dirty)
        {

        }

        @Override
        public void cancelEditor()
        {
          // getValue runs before editing begins, so the snapshot belongs to the row being
          // cancelled.
          tempElement.setName(tempName);
          refreshValidationState();
        }

        @Override
        public void applyEditorValue()
        {

        }
      });
    }

    @Override
    protected boolean canEdit(Object element)
    {
      return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
      ContentObjectDescriptor descriptor = (ContentObjectDescriptor) element;
      // The validator is replaced on every activation so it writes into the row now being edited;
      // it returns null, so the editor never reports the value invalid.
      fCellEditor.setValidator(newValue -> {
        descriptor.setName((String) newValue);
        refreshValidationState();
        return null;
      });
      return fCellEditor;
    }

    @Override
    protected Object getValue(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        tempElement = (ContentObjectDescriptor) element;
        tempName = tempElement.getName();
        return tempName;
      }
      return null;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor coDescriptor = (ContentObjectDescriptor) element;
        // Called when the edit is applied; the name is already set by the validator, and refreshUI
        // redraws the table with the new validation.
        coDescriptor.setName(value.toString());
        refreshUI();
      }
    }
  }

  private final class ValueEditingSupport extends EditingSupport
  {
    /**
     * Shared by all typeable rows; its key handler gives the value column Tab and Enter
     * navigation.
     */
    private final EnhancedTextEditor textEditor;
    private DialogCellEditor dialogEditor;

    private ValueEditingSupport(ColumnViewer viewer)
    {
      super(viewer);
      textEditor = new EnhancedTextEditor(table);
      textEditor.getControl().addKeyListener(valueCellHandler);
    }

    @Override
    protected boolean canEdit(Object element)
    {
      return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor coDescriptor = (ContentObjectDescriptor) element;
        // Typeable rows share the text editor, and importable rows share an editor with a file
        // chooser, created on first use. For any other row null is returned, so no editor opens
        // even though canEdit is true.
        if (coDescriptor.isTypeable())
        {
          return textEditor;
        }
        if (coDescriptor.isImportPermitted() && dialogEditor != null)
        {
          return dialogEditor;
        }
        if (coDescriptor.isImportPermitted())
        {
          dialogEditor = new DialogCellEditor(table)
          {
            @Override
            protected Object openDialogBox(Control cellEditorWindow)
            {
              // Returns the chosen file path, or null if the file dialog is cancelled; setValue
              // ignores null, so cancelling leaves the value unchanged.
              return new FileDialog(cellEditorWindow.getShell()).open();
            }

            @Override
            protected Button createButton(Composite parent)
            {
              Button bt = new Button(parent, SWT.NONE);
              bt.setImage(PlatformUI.getWorkbench().getSharedImages()
                  .getImage(org.eclipse.ui.internal.IWorkbenchGraphicConstants.IMG_ETOOL_IMPORT_WIZ));
              // Small square button beside the cell text.
              bt.setSize(18, 18);
              // Traversal and key events on the import button go through the value column handler,
              // Ctrl+Del deletion and Ctrl+. error search like the text editors.
              bt.addTraverseListener(valueCellHandler);
              bt.addKeyListener(new DeleteRowListener());
              bt.addKeyListener(new KeyAdapter()
              {
                @Override
                public void keyReleased(KeyEvent e)
                {
                  findErrorName(e);
                }
              });
              return bt;
            }
          };
          dialogEditor.getControl().addTraverseListener(valueCellHandler);
          return dialogEditor;
        }
      }
      return null;
    }

    @Override
    protected Object getValue(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor descriptor = (ContentObjectDescriptor) element;
        // A null value is shown to the editor as an empty string.
        return StringUtils.defaultString(descriptor.getValue());
      }
      return null;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
      // Null arrives when the file dialog was cancelled; the row stays unchanged.
      if (value == null)
      {
        return;
      }
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor coDescriptor = (ContentObjectDescriptor) element;
        String covString = value.toString();
        // Typeable rows store the text as typed; every other row takes it as an imported file
        // path.
        if (coDescriptor.isTypeable())
        {
          coDescriptor.setValue(covString);
        }
        else
        {
          updateCoDescriptor(coDescriptor, covString);
        }
        refreshUI();
      }
    }

    /**
     * Stores the path, clears the mask so the label provider shows the path, sets type FILE and,
     * if the row has no name yet, takes the name CmsHelper computes from the path and validates
     * it.
     */
    private void updateCoDescriptor(ContentObjectDescriptor coDescriptor,
        String covString)
    {
      coDescriptor.setValue(covString);
      coDescriptor.setMask(null);
      coDescriptor.setType(ContentObjectType.FILE);
      String coName = coDescriptor.getName();
      if (StringUtils.isEmpty(coName))
      {
        coDescriptor.setName(CmsHelper.computeCoName(covString));
        coDescriptor.validateCoName(parentContentObject);
      }
    }
  }

  /**
   * The table is refreshed first, then every row is revalidated and the title message and OK
   * button are updated.
   */
  private void refreshUI()
  {
    refreshTable();
    refreshValidationState();
  }

  private void refreshValidationState()
  {
    validateCoInList();
    updateErrorMessage();
    // OK stays enabled unless some row has an ERROR; warnings do not block it. With rows NONE,
    // WARNING, ERROR the loop stops at the third and disables OK.
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    for (ContentObjectDescriptor coDescriptor : coList)
    {
      if (coDescriptor.getValidationResult().type() == IMessageProvider.ERROR)
      {
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        break;
      }
    }
  }

  private void refreshTable()
  {
    // A new array snapshot is needed for added or removed rows to appear; the delete button
    // follows the row count.
    tableViewer.setInput(coList.toArray());
    btnDeleteRow.setEnabled(coList.size() > 1);
    tableViewer.refresh();
  }

  /**
   * Type column: a read-only combo listing every ContentObjectType by enum name.
   */
  private final class TypeEditingSupport extends EditingSupport
  {

    private final CoComboBoxViewerCellEditor cellEditor;

    private TypeEditingSupport(final ColumnViewer viewer)
    {
      super(viewer);
      cellEditor = new CoComboBoxViewerCellEditor((Composite)getViewer().getControl(), SWT.READ_ONLY);
      LabelProvider labelProvider = LabelProvider.createTextProvider(element ->
      {
        if (element instanceof ContentObjectType)
        {
          return ((ContentObjectType) element).name();
        }
        return null;
      });
      cellEditor.setLabelProvider(labelProvider);
      cellEditor.setContentProvider(new ArrayContentProvider());
      // The choices are all values of the enum, in declaration order.
      cellEditor.setInput(types().toArray());
      cellEditor.getControl().addKeyListener(typeCellHandler);
    }

    private List<ContentObjectType> types()
    {
      return List.of(ContentObjectType.values());
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
      return cellEditor;
    }

    @Override
    protected boolean canEdit(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor data = (ContentObjectDescriptor) element;
        // Rows opened from a file keep their type; other elements can be edited.
        return !data.isOpenFromFile();
      }
      return true;
    }

    @Override
    protected Object getValue(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor data = (ContentObjectDescriptor) element;
        return data.storeType();
      }
      return null;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor coDescriptor = (ContentObjectDescriptor) element;
        if (value instanceof ContentObjectType)
        {
          // Nothing happens when the same type is chosen again; storeType must not be null here,
          // because equals is called on it.
          if (!coDescriptor.storeType().equals(value))
          {
            coDescriptor.setType((ContentObjectType) value);
            if (!coDescriptor.isTypeable())
            {
              // Types that cannot be typed get an empty value.
              coDescriptor.setValue("");
            }
            // The type change also drops any value editor stored for this row before the table is
            // refreshed.
            removeCreateValueEditor(coDescriptor);
            refreshUI();
          }
        }
      }
    }
  }

  /**
   * Returns the dialog's live list, not a copy, so it reflects every add, delete and edit made in
   * the dialog.
   */
  public List<ContentObjectDescriptor> getCoList()
  {
    return coList;
  }

  /**
   * Each row is first validated on its own. Then every pair of rows is compared by absolute URI,
   * but only when the earlier row's name passes the name validator by itself. Equal URIs (ignoring
   * case) or one URI nested under the other mark both rows with the same ERROR. For example, under
   * parent "/a", rows "x" and "/a/X" clash, and so do rows "x/y" and "x" in either order.
   */
  private void validateCoInList()
  {
    for (ContentObjectDescriptor coDescriptor : coList)
    {
      coDescriptor.validateCoName(parentContentObject);
    }
    for (int i = 0; i < coList.size(); i++)
    {
      ContentObjectDescriptor coDescriptor = coList.get(i);
      // A fresh validator checks the name on its own; its result only decides whether this row
      // takes part in the pairwise comparison.
      ContentObjectNameValidator nameValidator = new ContentObjectNameValidator();
      ContentObjectDescriptorValidationResult validation = nameValidator.validateContentObjectName(parentContentObject, coDescriptor.getName());
      if (validation.type() == IMessageProvider.NONE)
      {
        String absoluteURI = getAbsoluteURI(coDescriptor, parentContentObject);
        for (int j = i + 1; j < coList.size(); j++)
        {
          ContentObjectDescriptor coDescriptor2 = coList.get(j);
          String absoluteURI2 = getAbsoluteURI(coDescriptor2, parentContentObject);
          if (absoluteURI.equalsIgnoreCase(absoluteURI2) || hasConflictBetweenAbsoluteURIs(absoluteURI, absoluteURI2)
              || hasConflictBetweenAbsoluteURIs(absoluteURI2, absoluteURI))
          {
            String coName = coDescriptor.getName();
            // The same result object is set on both rows and replaces their own results; a row
            // involved in several clashes keeps the last one set.
            validation = new ContentObjectDescriptorValidationResult(MessageFormat.format(CO_NAME_ERROR_DUPLICATE_CREATION, coName), IMessageProvider.ERROR);
            coDescriptor.setValidationResult(validation);
            coDescriptor2.setValidationResult(validation);
          }
        }
      }
    }
  }

  /**
   * True when the first URI lies strictly under the second: it starts with the second and the next
   * character is a slash. "/a/x/y" against "/a/x" is true, "/a/xy" against "/a/x" is false. Unlike
   * the equality check, this test is case-sensitive.
   */
  private boolean hasConflictBetweenAbsoluteURIs(String absoluteURI1, String absoluteURI2)
  {
    if (absoluteURI1.startsWith(absoluteURI2) && (absoluteURI1.startsWith("/", absoluteURI2.length()) ))
    {
      return true;
    }
    return false;
  }

  /**
   * A name starting with a slash is absolute and returned as is; any other name, including one
   * without a slash, is joined to the parent URI.
   */
  private String getAbsoluteURI(ContentObjectDescriptor coDescriptor, ContentObject parent)
  {
    int index = coDescriptor.getName().indexOf("/");
    if (index != 0)
    {
      // The root URI already ends with a slash, so parent "/" and name "x" give "/x", while parent
      // "/a" and name "x/y" give "/a/x/y".
      if ("/".equals(parent.uri()))
      {
        return parent.uri() + coDescriptor.getName();
      }
      return parent.uri() + "/" + coDescriptor.getName();
    }
    return coDescriptor.getName();
  }

  /**
   * With no selection, the message stays as it is. A selected row with a warning or error shows
   * its own result; a selected row without one shows the first problem in the list, or the tip.
   */
  private void updateErrorMessage()
  {
    IStructuredSelection selection = (IStructuredSelection) tableViewer
        .getSelection();
    Object firstElement = selection.getFirstElement();
    if (firstElement instanceof ContentObjectDescriptor)
    {
      ContentObjectDescriptor descriptor = (ContentObjectDescriptor) firstElement;
      ContentObjectDescriptorValidationResult  validation = descriptor
          .getValidationResult();
      int validateType = validation.type();
      if (validateType == IMessageProvider.NONE)
      {
        setTitleMessage(getFirstErrorMessage());
      }
      else
      {
        setTitleMessage(validation);
      }
    }
  }

  /**
   * Errors across all rows take priority over warnings; only when neither exists is the tip
   * returned with type NONE.
   */
  private ContentObjectDescriptorValidationResult getFirstErrorMessage()
  {
    for (ContentObjectDescriptor co : coList)
    {
      ContentObjectDescriptorValidationResult result = co.getValidationResult();
      if (result.type() == IMessageProvider.ERROR)
      {
        return result;
      }
    }
    for (ContentObjectDescriptor co : coList)
    {
      ContentObjectDescriptorValidationResult result = co.getValidationResult();
      if (result.type() == IMessageProvider.WARNING)
      {
        return result;
      }
    }
    return new ContentObjectDescriptorValidationResult(CREATE_CO_TIPS, IMessageProvider.NONE);
  }

  private void setTitleMessage(ContentObjectDescriptorValidationResult result)
  {
    setMessage(result.message(), result.type());
  }

  /**
   * The focus cell manager tracks the focused cell that deleteRow reads. The flags let Tab move
   * through the cells of a row, wrapping inside it, and move on to the next row, and let the
   * keyboard open editors.
   */
  private void setTableNavigationStrategy()
  {
    TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(
        tableViewer, new FocusCellOwnerDrawHighlighter(tableViewer),
        new CellNavigationStrategy());
    ColumnViewerEditorActivationStrategy activationSupport = new CellActivateStrategy(
        tableViewer);
    // ColumnViewerEditor.KEYBOARD_ACTIVATION lets key events reach isEditorActivationEvent, where
    // Enter opens the editor.
    TableViewerEditor.create(tableViewer, focusCellManager, activationSupport,
        ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
            | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
  }

  /**
   * Decides which user events open a cell editor; this matches the rules in the comment inside
   * isEditorActivationEvent.
   */
  private class CellActivateStrategy extends ColumnViewerEditorActivationStrategy
  {
    @SuppressWarnings("deprecation")
    public CellActivateStrategy(ColumnViewer viewer)
    {
      super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(
        ColumnViewerEditorActivationEvent event)
    {
      if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
      {
        EventObject source = event.sourceEvent;
        if (source instanceof MouseEvent)
        {
          MouseEvent mouseEvent = (MouseEvent) source;
          // Button 3 is the right mouse button in SWT, so a right-button double click never opens
          // an editor.
          if (mouseEvent.button == 3)
          {
            return false;
          }
        }
      }
      // Enter arriving as a key event opens the editor; everything else follows the default
      // JFace rules.
      if ((event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED)
          && (event.keyCode == SWT.CR))
      {
        return true;
      }
      if (super.isEditorActivationEvent(event))
      {
        return true;
      }
      return false;
    }
  }

  /**
   * Keyboard navigation for one column: Tab moves to the next editable cell, wrapping to the
   * adjacent row, and Enter moves to the nearest row whose cell in this column is editable. Both
   * append a row when moving past the end.
   */
  private class KeyNavigatorHandler implements TraverseListener, KeyListener
  {
    private final int fColIndex;
    private ContentObjectDescriptor fCurrentRow;
    private int fCurrRowIndex;

    public KeyNavigatorHandler(int colIndex)
    {
      fColIndex = colIndex;
    }

    private void getCurrentRowIndex()
    {
      // The row and its index are read again from the selection before every event, since rows
      // move after adds and deletes; with no selection the index is -1.
      StructuredSelection currentSelection = (StructuredSelection) tableViewer.getSelection();
      fCurrentRow = (ContentObjectDescriptor) currentSelection.getFirstElement();
      fCurrRowIndex = coList.indexOf(fCurrentRow);
    }

    @Override
    public void keyTraversed(TraverseEvent event)
    {
      getCurrentRowIndex();
      handleKeyEvents(event);
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
      getCurrentRowIndex();
      handleKeyEvents(event);
      // Key presses inside the cell editors also handle Ctrl+Del deletion and the Ctrl+. jump to a
      // flagged row.
      deleteRowWithKey(event);
      findErrorName(event);
    }

    @Override
    public void keyReleased(KeyEvent event)
    {

    }

    private void handleKeyEvents(KeyEvent event)
    {
      handleTabKey(event);
      handleEnterKey(event);

    }

    private void handleTabKey(KeyEvent event)
    {
      if (event.character == '\t') // tab key
      {
        // Only a state of exactly Shift moves backward; any other modifier combination moves
        // forward.
        if (event.stateMask == SWT.SHIFT) // Shift key
        {
          tabToEditableCell(-1);
        }
        else
        {
          tabToEditableCell(1);
        }
      }
    }

    private void handleEnterKey(KeyEvent event)
    {
      if (event.character == '\r') // return(Enter)
      {
        if (event.stateMask == SWT.SHIFT) // Shift key
        {
          enterToEditableRow(-1);
        }
        else
        {
          enterToEditableRow(1);
        }
        // doit = false stops Enter from further handling once navigation has run.
        event.doit = false;
      }
    }

    /**
     * Tries the next editable column in the same row first. From the name column of a non-typeable
     * row the value column is skipped, no column is left, and editing moves to the next row.
     */
    private void tabToEditableCell(int direction)
    {
      int editableCol = getColIndexOfEditableCell(fCurrentRow, fColIndex, direction);
      if (editableCol != -1)
      {
        editCellInTable(fCurrRowIndex, editableCol);
      }
      else
      {
        tabToNextOrPrevRow(direction);
      }
    }

    /**
     * The adjacent row is entered at the type column, or at the next editable column after it.
     * Moving past the last row appends a row, and addNewCoItemToTable opens its name cell; moving
     * before the first row does nothing.
     */
    private void tabToNextOrPrevRow(int direction)
    {
      int newRowIndex = fCurrRowIndex + direction;
      int newColIndex = COLUMN_TYPE_INDEX;
      if (newRowIndex >= 0 && newRowIndex < coList.size())
      {
        ContentObjectDescriptor newRow = coList.get(newRowIndex);
        if (isCellEditable(newRow, newColIndex))
        {
          editCellInTable(newRowIndex, newColIndex);
        }
        else
        {
          int editableCol = getColIndexOfEditableCell(newRow, newColIndex, direction);
          if (editableCol != -1)
          {
            editCellInTable(newRowIndex, editableCol);
          }
        }
      }
      if (newRowIndex >= coList.size())
      {
        addNewCoItemToTable();
      }
    }

    /**
     * Skips rows where this column is not editable; for example Enter in the value column passes
     * over file rows to the next typeable row. When no such row follows, moving down appends a row
     * and opens the same column in it.
     */
    private void enterToEditableRow(int direction)
    {
      int row = fCurrRowIndex + direction;
      while (row >= 0 && row < coList.size())
      {
        fCurrentRow = coList.get(row);
        boolean editable = isCellEditable(fCurrentRow, fColIndex);
        if (editable)
        {
          editCellInTable(row, fColIndex);
          return;
        }
        row += direction;
      }
      if (direction == 1)
      {
        addNewCoItemToTable();
        editCellInTable(coList.size() -1, fColIndex);
      }
    }

    /**
     * Searches from the column after the start in the given direction and returns -1 when it
     * leaves the range 0 to column count - 1 without finding an editable cell.
     */
    private int getColIndexOfEditableCell(ContentObjectDescriptor row, int column,
        int direction)
    {
      int colToGo = column + direction;
      while (isColumnInBetween(colToGo))
      {
        if (isCellEditable(row, colToGo))
        {
          return colToGo;
        }
        colToGo = colToGo + direction;
      }
      return -1;
    }

    private boolean isColumnInBetween(int col)
    {
      if (col >= 0 && col < table.getColumnCount())
      {
        return true;
      }
      return false;
    }

    /**
     * Matches the canEdit rules for type and name. The value column counts as editable only for
     * typeable rows, so keyboard navigation skips import value cells, although a mouse can still
     * open them.
     */
    private boolean isCellEditable(ContentObjectDescriptor coRow, int colIndex)
    {
      switch (colIndex)
      {
        case COLUMN_TYPE_INDEX:
          return !coRow.isOpenFromFile();
        case COLUMN_NAME_INDEX:
          return true;
        case COLUMN_VALUE_INDEX:
          return coRow.isTypeable();
        default:
          return false;
      }
    }
  }

  /**
   * Shows the text of one column; the literal cases 0, 1 and 2 match the COLUMN_*_INDEX constants.
   */
  private class AddCOTableColumnLabelProvider extends ColumnLabelProvider
  {
    private final int columnIndex;

    public AddCOTableColumnLabelProvider(int columnIndex)
    {
      this.columnIndex = columnIndex;
    }

    @Override
    public String getText(Object element)
    {
      if (element instanceof ContentObjectDescriptor)
      {
        ContentObjectDescriptor obj = (ContentObjectDescriptor) element;

        switch (columnIndex)
        {
          case 0:
            return obj.storeType().name();
          case 1:
            return obj.getName();
          case 2:
            // A non-blank mask is shown in place of the value; updateCoDescriptor clears the mask
            // after an import, so the file path shows.
            if (!StringUtils.isBlank(obj.getMask()))
            {
              return obj.getMask();
            }
            return obj.getValue();
        }
      }
      return null;
    }

    @Override
    public Color getBackground(Object element)
    {
      return null;
    }

    @Override
    public Color getForeground(Object element)
    {
      // Only the name column is colored, and only for rows with an ERROR; warnings keep the
      // default color.
      if ((columnIndex == COLUMN_NAME_INDEX) && (element instanceof ContentObjectDescriptor))
      {
        if (((ContentObjectDescriptor) element).getValidationResult().type() == IMessageProvider.ERROR)
        {
          return display.getSystemColor(SWT.COLOR_RED);
        }
      }
      return null;
    }

  }

  /**
   * Calls removeCreateValueEditor for the row at this index and for each row after it.
   */
  private void removeBrokenCreateValueEditor(int descriptorIndex)
  {
    for (int i = descriptorIndex; i < coList.size(); i++)
    {
      removeCreateValueEditor(coList.get(i));
    }
  }

  private void removeCreateValueEditor(ContentObjectDescriptor descriptor)
  {
    // A descriptor without an entry is skipped; otherwise the editor control is disposed before
    // its TableEditor, and the entry is dropped either way.
    TableEditor tableEditor = createValueEditors.get(descriptor);
    if (tableEditor != null)
    {
      tableEditor.getEditor().dispose();
      tableEditor.dispose();
    }
    createValueEditors.remove(descriptor);
  }

  private static class CoComboBoxViewerCellEditor extends ComboBoxViewerCellEditor
  {
    public CoComboBoxViewerCellEditor(Composite parent, int style)
    {
      super(parent, style);
    }

    /**
     * Returns 0 so JFace activates the combo editor at once instead of waiting for a possible
     * double click.
     */
    @Override
    protected int getDoubleClickTimeout()
    {
      return 0;
    }
  }

}
