/*
 * Shows one data class in an editor: a vertical sash holds a form with a class section (a comment
 * text and an optional annotations row) and an attribute table. Each table column pairs a label
 * provider with an editing support. refresh() pushes the model into the header, comment,
 * annotations and table, and raises updatingGui while it does so. The action callbacks (add,
 * delete, sort, move, breakpoint) change the IDataClass and then refresh the viewer, and
 * DataClassTableNavigator uses canEditCell and addField to move between cells and append rows.
 * preSave drops fields whose names are empty, and postSave refreshes the table and removes
 * breakpoints of fields that no longer exist.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor.TabExtendedCheckBoxCellEditor;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor.TabExtendedDataTypeCellEditor;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.AbstractDataClassEditorControlEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.CommentColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.IconColumEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.NameColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.PersistentColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport.TypeColumnEditingSupport;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.CommentColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.IconColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.NameColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.PersistentColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders.TypeColumnLabelProvider;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.breakpoint.DataClassFieldBreakpointUtil;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.combine.ui.DataClassCombineRefactoringAction;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.Annotation;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.swt.SwtUtil;
import ch.veltavan.swt.editors.AbstractColumnViewerCellNavigator;
import ch.veltavan.swt.editors.AbstractTableViewerCellNavigator;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.editors.TraverseKeyListener.TableCellNavigator.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DataClassEditorControl extends SashForm implements IClassActionListener
{
  /**
   * Type given to every field created by addField, together with the PERSISTENT modifier.
   */
  private static final String DEFAULT_FIELD_TYPE = "String";
  /**
   * Table column of the Name cell, which comes right after the icon column at index 0; mouseDown
   * also uses it as the x pixel of its hit test.
   */
  private static final int COLUMN_INDEX_NAME = 1;
  private IDataClass dataClass;
  private Form headerForm;
  private Text classComment;
  protected TableViewer tableViewer;
  protected DataClassEditor editor;
  /**
   * True only while refresh() runs, so CommentVerifyListener lets programmatic text through even
   * when the editor cannot be modified.
   */
  private boolean updatingGui;
  /**
   * Static, so the expanded or collapsed state of the class section is shared by every instance
   * and carried over to the next editor opened.
   */
  private static boolean classSectionExpanded = true;

  /**
   * Filled in column-creation order, so the list index equals the table column index that
   * canEditCell looks up.
   */
  protected List<AbstractDataClassEditorControlEditingSupport> editingSupports = new ArrayList<>();
  protected TableColumnLayout tableLayout;
  public AbstractTableViewerCellNavigator navigator;
  private AnnotationsComposite annotations;

  DataClassEditorControl(Composite parent, DataClassEditor parentEditor, IDataClass dataClass)
  {
    // The order of steps matters: the data class must be set before initUI, because the
    // annotations composite and the project lookup read it, and refresh needs the widgets that
    // initUI creates.
    super(parent, SWT.VERTICAL);
    editor = parentEditor;
    setDataClass(dataClass);
    initUI(parent);
    refresh();
    parent.addHelpListener(e -> DesignerHelp.dataClassEditor());
  }

  public void setDataClass(IDataClass dataClass)
  {
    this.dataClass = dataClass;
  }

  public void refresh()
  {
    // Set before any widget update so that setText on the comment passes the verify listener; the
    // finally block clears it even if an update throws.
    updatingGui = true;
    try
    {
      updateHeader();
      updateClassComment();
      if (annotations != null)
      {
        annotations.refresh();
      }
      updateAttributeTable();
    }
    finally
    {
      updatingGui = false;
    }
  }

  private void updateHeader()
  {
    // For simple name Person in namespace a.b, the header is the resource name followed by "
    // 'Person' (a.b)"; a null or blank namespace drops the parenthesised part.
    String header = getResourceName() + " '" + dataClass.getSimpleName() + "'";
    if (dataClass.getNamespace() != null && dataClass.getNamespace().trim().length() > 0)
    {
      header += " (" + dataClass.getNamespace() + ")";
    }
    headerForm.setText(header);
  }

  private void updateClassComment()
  {
    // Text is only replaced when it differs from the model, so refreshing an unchanged comment
    // does not reset the text widget or fire its modify listener.
    if (!classComment.getText().equals(dataClass.getClassComment()))
    {
      classComment.setText(dataClass.getClassComment());
    }
  }

  private void updateAttributeTable()
  {
    // Remembers the row whose cell editor is open before setInput, then reopens editing on that
    // same element in the navigator's current edit column, so a refresh during editing does not
    // close the edit.
    var cellObjectSelectedBeforeInputChanged = getActiveSelectedObjectInCell();
    tableViewer.setInput(dataClass);
    setEditElement(cellObjectSelectedBeforeInputChanged, navigator.getEditColumn());
  }

  private Object getActiveSelectedObjectInCell()
  {
    // While the class comment has focus nothing is returned, so a refresh never pulls focus from
    // the comment into the table.
    if (classComment.isFocusControl())
    {
      return null;
    }
    if (!tableViewer.isCellEditorActive())
    {
      return null;
    }
    // With several rows selected this is the first selected row.
    var row = tableViewer.getTable().getSelectionIndex();
    return tableViewer.getElementAt(row);
  }

  protected String getResourceName()
  {
    return Messages.DataClassEditorControl_IvyScriptClass;
  }

  public IDataClass getDataClass()
  {
    return dataClass;
  }

  private void initUI(Composite parent)
  {
    FormToolkit ftk = new FormToolkit(parent.getDisplay());
    GridLayout layout = new GridLayout(1, true);

    headerForm = ftk.createForm(this);
    headerForm.getBody().setLayout(layout);

    createClassSection(headerForm.getBody(), ftk);
    createAttributeSection(headerForm.getBody(), ftk);

    // Makes the whole parent read-only when the editor is immutable, in addition to the canModify
    // checks done per action.
    SwtUtil.makeReadonly(parent, editor.isImmutable()); // read-only if the editor is immutable
  }

  protected void createClassSection(Composite parent, FormToolkit ftk)
  {
    final Section secCC = ftk.createSection(parent, Section.TWISTIE | Section.EXPANDED | Section.DESCRIPTION | Section.TITLE_BAR);

    secCC.setText("Class");
    secCC.setDescription("Specify the properties for the whole class.");
    secCC.addExpansionListener(new ExpansionAdapter()
    {
      @Override
      public void expansionStateChanged(ExpansionEvent e)
      {
        // Saved in the static field so the next editor opens the section the same way.
        classSectionExpanded = secCC.isExpanded();
      }
    });
    // Applies the state remembered from the last section the user expanded or collapsed.
    secCC.setExpanded(classSectionExpanded);

    GridLayout layout3 = new GridLayout(1, false);
    secCC.setLayout(layout3);
    secCC.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    final Composite classComposite = ftk.createComposite(secCC);
    GridLayout layout2 = new GridLayout(2, false);
    classComposite.setLayout(layout2);

    GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    classComposite.setLayoutData(gd);

    secCC.setClient(classComposite);
    createClassFields(classComposite, ftk);
    ftk.paintBordersFor(classComposite);
  }

  protected void createClassFields(Composite parent, FormToolkit ftk)
  {
    Label label = ftk.createLabel(parent, "Comment: ");
    label.setForeground(ftk.getColors().getColor(IFormColors.TITLE));
    label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

    // Edits go back to the model through ClassCommentAreaModifierListener, and
    // CommentVerifyListener rejects user typing when the editor cannot be modified.
    classComment = ftk.createText(parent, "", SWT.MULTI | SWT.V_SCROLL);
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.heightHint = 50;
    classComment.setLayoutData(gd);
    classComment.addModifyListener(new ClassCommentAreaModifierListener());
    classComment.addVerifyListener(new CommentVerifyListener());

    // The annotations row is only built when the overridable list is non-empty; otherwise
    // annotations stays null, which refresh() checks before it uses it.
    List<Annotation> annos = getAvailableAnnotations();
    if (!annos.isEmpty())
    {
      label = ftk.createLabel(parent, "Annotations: ");
      label.setForeground(ftk.getColors().getColor(IFormColors.TITLE));
      label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

      annotations = new AnnotationsComposite(parent, ftk, dataClass);
      annotations.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

      annos.stream().forEach(anno -> annotations.addAnnotation(anno));
    }
  }

  protected List<Annotation> getAvailableAnnotations()
  {
    // By default the only annotation offered is BUSINESS_CASE_DATA; subclasses may offer others or
    // none.
    return Arrays.asList(Annotation.BUSINESS_CASE_DATA);
  }

  protected void createAttributeSection(Composite parent, FormToolkit formToolkit)
  {
    Composite attributeComposite = formToolkit.createComposite(parent);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    attributeComposite.setLayout(layout);
    attributeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

    // The context menu sits on the composite around the table and offers the combine action for
    // the selected fields.
    attributeComposite.setMenu(createContextMenu(attributeComposite));

    // Attributes Section
    Section sectionAttributes = formToolkit.createSection(attributeComposite, Section.DESCRIPTION | Section.TITLE_BAR);
    sectionAttributes.setText(Messages.DataClassEditorControl_Attributes);
    sectionAttributes.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The toolbar gets this control as its action listener, so its buttons end in addField,
    // deleteField, sortFields and the other callbacks.
    ToolBar toolBar = IvyClassToolBarBuilder.create(this, sectionAttributes, SWT.NONE);
    sectionAttributes.setTextClient(toolBar);

    // Composite for Ivy Dataclass table
    Composite tableComposite = formToolkit.createComposite(attributeComposite);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    tableComposite.setLayoutData(gridData);

    // Columns register their ColumnWeightData with this layout in createBasicColumn, and the
    // layout divides the width by those weights.
    tableLayout = new TableColumnLayout();
    tableComposite.setLayout(tableLayout);

    buildTable(tableComposite);
    // Must run after buildTable, since the listeners are attached to the table it creates.
    addListeners(tableViewer);

    formToolkit.adapt(tableViewer.getTable());
  }

  private void buildTable(Composite parent)
  {
    Table table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
    tableViewer = new TableViewer(table);
    // Assigned before the columns are built because the text cell editors install this navigator
    // on their controls when the controls are created.
    navigator = new DataClassTableNavigator(tableViewer);

    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // The project is passed to the name and type editing supports and the type cell editor.
    var ivyProject = IvyProjectNavigationUtil.getIvyProject(getDataClass());
    createColumns(ivyProject);
    // Rows only appear once refresh() calls setInput with the data class.
    tableViewer.setContentProvider(new FieldTableContentProvider());
    ColumnViewerToolTipSupport.enableFor(tableViewer);
  }

  protected void createColumns(IIvyProject ivyProject)
  {
    // Resulting column order is icon (0), Name (1), Type (2), Persistent (3, when shown) and then
    // Comment; with every column shown the weights 20+15+5+60 add up to 100.
    createIconColumn();

    createNameColumn(ivyProject, 20, 200);
    createTypeColumn(ivyProject, 15, 200);
    if (showPersistenColumn())
    {
      createPersistentColumn(5, 80);
    }
    createCommentColumn(60, 500);
  }

  private boolean showPersistenColumn()
  {
    // Offline user dialog resources show the column and other user dialog resources hide it; every
    // other resource shows it. The offline check runs first, so it wins if both checks would
    // match.
    var resource = editor.getDataModel().getResource();
    if (UserDialogUtil.isOfflineUserDialogResource(resource))
    {
      return true;
    }
    if (UserDialogUtil.isUserDialogResource(resource))
    {
      return false;
    }
    return true;
  }

  protected TableViewerColumn createBasicColumn(int weight, int minWidth, String headerTitle)
  {
    TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT);
    column.getColumn().setText(headerTitle);
    // The column may be resized, and it gets a share of the width in proportion to its weight but
    // is never narrower than minWidth.
    tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(weight, minWidth, true));
    return column;
  }

  protected void addEditingSupportToColumn(TableViewerColumn column, AbstractDataClassEditorControlEditingSupport editingSupport)
  {
    column.setEditingSupport(editingSupport);
    // Adds to editingSupports in the same order as the columns are created, which keeps index and
    // column in step for canEditCell.
    editingSupports.add(editingSupport);
  }

  protected void createIconColumn()
  {
    final TableViewerColumn iconColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
    // Weight 0 with a minimum width of 20 and no resizing gives a fixed 20-pixel icon column.
    tableLayout.setColumnData(iconColumn.getColumn(), new ColumnWeightData(0, 20, false));
    iconColumn.setLabelProvider(new IconColumnLabelProvider());
    // No cell editor is passed to this editing support.
    addEditingSupportToColumn(iconColumn, new IconColumEditingSupport(this, iconColumn, null));
  }

  protected void createNameColumn(IIvyProject ivyProject, int height, int minWidth)
  {
    // The height argument is used as the column weight.
    final TableViewerColumn nameColumn = createBasicColumn(height, minWidth, "Name");
    final Table table = tableViewer.getTable();
    nameColumn.setLabelProvider(new NameColumnLabelProvider(table.getDisplay()));
    addEditingSupportToColumn(nameColumn, new NameColumnEditingSupport(this, nameColumn, createNavigatableTextCellEditor(table), ivyProject));
  }

  protected void createTypeColumn(IIvyProject ivyProject, int height, int minWidth)
  {
    final TableViewerColumn typeColumn = createBasicColumn(height, minWidth, "Type");
    final Table table = tableViewer.getTable();
    typeColumn.setLabelProvider(new TypeColumnLabelProvider(table.getDisplay()));
    addEditingSupportToColumn(typeColumn, new TypeColumnEditingSupport(this, typeColumn, new TabExtendedDataTypeCellEditor(table, ivyProject, this), ivyProject));
  }

  protected void createPersistentColumn(int height, int minWidth)
  {
    final TableViewerColumn persistentColumn = createBasicColumn(height, minWidth, "Persistent");
    final Table table = tableViewer.getTable();
    persistentColumn.setLabelProvider(new PersistentColumnLabelProvider(table.getDisplay()));
    addEditingSupportToColumn(persistentColumn, new PersistentColumnEditingSupport(this, persistentColumn, new TabExtendedCheckBoxCellEditor(table, this)));
  }

  protected void createCommentColumn(int height, int minWidth)
  {
	final TableViewerColumn commentColumn = createBasicColumn(height, minWidth, "Comment");
	commentColumn.getColumn().setText("Comment");
    commentColumn.setLabelProvider(new CommentColumnLabelProvider());
    addEditingSupportToColumn(commentColumn, new CommentColumnEditingSupport(this, commentColumn, createNavigatableTextCellEditor(tableViewer.getTable())));
  }

  protected FastTextCellEditor createNavigatableTextCellEditor(final Table table)
  {
    // Each text cell editor gets a TraverseKeyListener wired to the navigator, so traversal keys
    // inside a cell move to the next editable cell instead of only closing the editor.
    return new FastTextCellEditor(table) {
      @Override
      protected Control createControl(Composite parent)
      {
    	var control = super.createControl(parent);
        TraverseKeyListener.install(control, navigator);
        return control;
      }
    };
  }

  private Menu createContextMenu(Composite composite)
  {
    var menuMgr = new MenuManager();
    final Menu menu = menuMgr.createContextMenu(composite);
    // Because all items are removed on each show, the listener rebuilds the menu every time, so
    // the combine action always gets the current selection.
    menuMgr.addMenuListener(new CombineDataClassListener());
    menuMgr.setRemoveAllWhenShown(true);
    return menu;
  }

  private final class CombineDataClassListener implements IMenuListener
  {
    @Override
    public void menuAboutToShow(IMenuManager manager)
    {
      // A new action is created on each menu opening with the fields selected at that moment.
      manager.add(new DataClassCombineRefactoringAction(editor.getSite(), getSelectedFields()));
    }

    private List<IDataClassField> getSelectedFields()
    {
      // Returns an empty list for a non-structured or empty selection; otherwise only
      // IDataClassField elements are kept, in selection order.
      if (!(tableViewer.getSelection() instanceof IStructuredSelection))
      {
        return Collections.emptyList();
      }
      var selection = (IStructuredSelection) tableViewer.getSelection();
      if (selection.isEmpty())
      {
        return Collections.emptyList();
      }
      List<IDataClassField> selectedFields = new ArrayList<>();
      for (Object selectedElement : selection.toList())
      {
        if (selectedElement instanceof IDataClassField)
        {
          selectedFields.add((IDataClassField) selectedElement);
        }
      }
      return selectedFields;
    }
  }

  private void setEditElement(final Object element, final int column)
  {
    if (element != null)
    {
      // Deferred with asyncExec so editing starts after the current refresh or event has finished;
      // the dispose check covers the editor having been closed by then. A null element does
      // nothing.
      getDisplay().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          if (!tableViewer.getTable().isDisposed())
          {
            tableViewer.editElement(element, column);
          }
        }
      });
    }
  }

  protected void addListeners(final TableViewer viewer)
  {
    // a click below the last row selects the unnamed last row or adds a new field
    viewer.getTable().addMouseListener(new MouseListener()
    {
      @Override
      public void mouseUp(MouseEvent e)
      {
        // sadly nothing to do
      }

      @Override
      public void mouseDown(MouseEvent e)
      {
        // Probes the table at x = 1 on the click's y; getItem returns null when no row lies at
        // that y, which means the click was below the last row.
        var point = new Point(COLUMN_INDEX_NAME, e.y);
        if (e.widget instanceof Table)
        {
          var table = (Table) e.widget;
          if (table.getItem(point) == null)
          {
            handleClickInEmptyRow();
          }
        }
      }

      private void handleClickInEmptyRow()
      {
        // last row has no name yet
        var lastRow = getLastRow();
        // When the last row still has a blank name it is selected instead of adding a field, so
        // repeated clicks below the rows do not pile up empty fields.
        if (lastRow != null && StringUtils.isBlank(lastRow.getName()))
        {
          var viewerSelection = new StructuredSelection(lastRow);
          viewer.setSelection(viewerSelection, true);
        }
        else
        {
          // A new field is only added when the editor is modifiable, and it opens the Name editor.
          if (editor.canModify())
          {
            addField();
          }
        }
      }

      @Override
      public void mouseDoubleClick(MouseEvent e)
      {
        // noop
      }
    });

    viewer.getTable().addKeyListener(new KeyListener()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.keyCode == SWT.F2)
        {
          // F2 starts editing column 0 of the first selected row; with no selection the index is
          // -1 and the key is not consumed.
          int row = viewer.getTable().getSelectionIndex();
          if (row >= 0)
          {
            setEditElement(viewer.getElementAt(row), 0);
            e.doit = false;
          }
        }
        // Enter moves the navigator one row down; the navigator may append a row through addRow.
        if (e.character == SWT.CR || e.character == SWT.LF)
        {
          navigator.moveToCell(Direction.DOWN);
          e.doit = false;
        }
        // 0x7F is the ASCII DEL character, so the Delete key removes the selected fields.
        if (e.character == 0x7F) // {@code DEL} character
        {
          deleteField();
          e.doit = false;
        }
      }

      @Override
      public void keyReleased(KeyEvent e)
      {
        // noop
      }
    });
  }

  protected boolean canEditCell(int row, int col)
  {
    // Once the editor is not modifiable, no cell in the table is editable; otherwise the editing
    // support of that column decides for the row's element.
    if(!canModify())
    {
      return false;
    }
    Object element = tableViewer.getElementAt(row);
    return editingSupports.get(col).canEdit(element);
  }

  public boolean canModify()
  {
    return editor.canModify();
  }

  private class ClassCommentAreaModifierListener implements ModifyListener
  {
    @Override
    public void modifyText(ModifyEvent e)
    {
      String comment = classComment.getText();
      // Unchanged text is not written back, for example when updateClassComment has just set the
      // model's own value.
      if (!comment.equals(dataClass.getClassComment()))
      {
        dataClass.setClassComment(comment);
      }
    }
  }

  private class CommentVerifyListener implements VerifyListener
  {
    @Override
    public void verifyText(VerifyEvent e)
    {
      // User edits are rejected when the editor cannot be modified, but text set by refresh() is
      // let through because updatingGui is true then.
      if (!updatingGui && !editor.canModify())
      {
        e.doit = false;
      }
    }
  }

  @Override
  public void addField()
  {
    addField(true);
  }

  private Object addField(boolean activateEditor)
  {
    if (editor.canModify())
    {
      // Appends a field with an empty name and type String, marks it PERSISTENT, then refreshes
      // and selects it. Returns the new field, or null when the editor cannot be modified.
      tableViewer.refresh();
      var newInfo = dataClass.addField("", DEFAULT_FIELD_TYPE);
      newInfo.addModifier(DataClassFieldModifier.PERSISTENT);
      tableViewer.refresh();

      tableViewer.setSelection(new StructuredSelection(newInfo));
      if (activateEditor)
      {
        // Opens the Name cell of the new field once the current event has finished.
        setEditElement(newInfo, COLUMN_INDEX_NAME);
      }
      return newInfo;
    }
    return null;
  }

  /**
   * Navigation between individual cells. Adds a new row when one is requested.
   * Navigation depends on editability of cells.
   */
  private class DataClassTableNavigator extends AbstractTableViewerCellNavigator
  {
    protected DataClassTableNavigator(TableViewer table)
    {
      super(table);
    }

    @Override
    protected Object addRow()
    {
      // No cell editor is started here, because the navigator itself moves to a cell of the new
      // row; a null return means no row was added.
      return addField(false);
    }

    @Override
    protected boolean isCellEditable(AbstractColumnViewerCellNavigator.Cell cell)
    {
      // Cells that canEditCell rejects are skipped by the navigator.
      return canEditCell(cell.row, cell.col);
    }
  }

  @Override
  public void deleteField()
  {
    // The selection is copied into a set before removal, so each field is removed once; the table
    // is refreshed even when nothing was deleted.
    var sel = (IStructuredSelection) tableViewer.getSelection();
    if (!sel.isEmpty() && editor.canModify())
    {
      var toDelete = toFieldInfoSet(sel);
      tableViewer.refresh();
      for (var field : toDelete)
      {
        dataClass.removeField(field);
      }
    }
    tableViewer.refresh();
  }

  private static HashSet<IDataClassField> toFieldInfoSet(IStructuredSelection sel)
  {
    return new HashSet<>(sel.toList());
  }

  @Override
  public void cutField()
  {
  }

  @Override
  public void copyField()
  {
  }

  @Override
  public void pasteField()
  {
  }

  @Override
  public void sortFields()
  {
    if (editor.canModify())
    {
      // sortFields reports whether the order changed, and the table is refreshed only then.
      final boolean changed = dataClass.sortFields();
      if (changed)
      {
        tableViewer.refresh();
      }
    }
  }

  @Override
  public void fieldUp()
  {
    tableViewer.refresh();
    // Row indices go straight to the model, so the order of rows in the table must match the
    // model's field order.
    int[] indices = tableViewer.getTable().getSelectionIndices();
    if (indices.length > 0 && editor.canModify())
    {
      final boolean changed = dataClass.fieldUp(indices);
      if (changed)
      {
        tableViewer.refresh();
      }
    }
  }

  @Override
  public void fieldDown()
  {
    tableViewer.refresh();
    // Same steps as fieldUp but moving the selected fields towards the end.
    int[] indices = tableViewer.getTable().getSelectionIndices();
    if (indices.length > 0 && editor.canModify())
    {
      final boolean changed = dataClass.fieldDown(indices);
      if (changed)
      {
        tableViewer.refresh();
      }
    }
    tableViewer.refresh();
  }

  protected IDataClass getCleanWorkingCopyOfInfo()
  {
    // Drops fields whose name has length 0, such as rows added by a click and never named; a name
    // made only of spaces is kept.
    for (var field : dataClass.getFields())
    {
      if (field.getName().length() == 0)
      {
        dataClass.removeField(field);
      }
    }
    return dataClass;
  }

  public void preSave()
  {
    // The cleaned data class is the same instance, so setDataClass leaves the reference as it is
    // and refresh() redraws without the empty fields.
    setDataClass(getCleanWorkingCopyOfInfo());
    refresh();
  }

  public void postSave()
  {
    tableViewer.refresh(true);
    // Removes breakpoints that point to fields no longer in the saved class.
    DataClassFieldBreakpointUtil.removeBreakpointsOfUnknownField(dataClass);
  }

  private IDataClassField getLastRow()
  {
    // The last row is the element at itemCount - 1; an empty table gives null, which
    // handleClickInEmptyRow treats as needing a new field.
    int itemCount = tableViewer.getTable().getItemCount();
    if (itemCount > 0)
    {
      return (IDataClassField)tableViewer.getElementAt(itemCount - 1);
    }
    return null;
  }

  @Override
  public void toggleBreakpoint()
  {
    tableViewer.refresh();
    ISelection selection = tableViewer.getSelection();
    if (selection instanceof IStructuredSelection)
    {
      // Toggles a breakpoint on each selected field; the final refresh lets the labels show the
      // new breakpoint state.
      for (Object selectedElement : ((IStructuredSelection) selection).toList())
      {
        if (selectedElement instanceof IDataClassField)
        {
          DataClassFieldBreakpointUtil.toggleBreakpoint((IDataClassField) selectedElement);
        }
      }
    }
    tableViewer.refresh();
  }
}
