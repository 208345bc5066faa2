/*
 * Builds a bordered two-column Name/Type table of IUdMethodParameterDesc rows with Add, Remove, Up
 * and Down buttons beside it, and edits whatever ISimpleList is handed to setInput.
 * createComponent has to run before setInput, setSelection, getInput or updateGui, since they all
 * use the viewer it creates. Cell edits are written straight into the row's descriptor and then
 * reported to the subclass through elementModified, while Add leaves element creation to
 * createNewElement. After each change validateButtons recomputes which buttons are enabled from
 * the current selection, the list position and the row count.
 */
package ch.veltavan.ivy.designer.dialog.ui.interfaceeditor;

import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.guiComponents.swt.GetIvyScriptTypeAction;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.editors.FastTextCellEditor;
import ch.veltavan.swt.wizard.CommonWizards;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Subclasses decide how a new parameter is created and stored and how to react to cell edits;
 * removal defaults to ISimpleList.remove but may be overridden.
 */
public abstract class SectionParameterTable {
  private TableViewer tableViewer;
  private Button removeButton;
  private Button addButton;
  /**
   * True while setSelection pushes a selection programmatically, so the selection listener does
   * not run validateButtons a second time.
   */
  private boolean silentSelectionChange;
  private Button upButton;
  private Button downButton;
  /**
   * Serves both as the column header texts and as the viewer's column properties; the cell
   * modifier tells the columns apart by comparing against entries 0 and 1.
   */
  private String[] titlesAndProperties;
  /**
   * Row limit beyond which Add is disabled; zero or a negative value means no limit.
   */
  private final int fMaxArguments;
  private final IIvyProject fProject;

  public SectionParameterTable(IIvyProject ivyProject, int maxArguments) {
    this.fProject = ivyProject;
    this.fMaxArguments = maxArguments;
  }

  /**
   * Creates the controls and wires all listeners; the returned composite carries TableWrapData,
   * which suits a parent laid out with TableWrapLayout.
   */
  public Composite createComponent(final Composite parentGui, String title) {
    Composite parent = new Composite(parentGui, SWT.NONE);
    // Two grid columns: the table on the left and the button group on the right, with the title
    // label spanning both above them.
    GridLayout layout = new GridLayout(2, false);
    layout.marginBottom = 1;
    layout.marginTop = 1;
    layout.marginHeight = 1;
    layout.marginWidth = 1;
    parent.setLayout(layout);
    
    {
      TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.MIDDLE);
      parent.setLayoutData(td);
    }
    
    {
      Label label = new Label(parent, SWT.NONE);
      label.setText(title);
      GridData gd = new GridData();
      gd.horizontalSpan = 2;
      label.setLayoutData(gd);
    }

    Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
    
    // Forces every row to 18 pixels high.
    table.addListener(SWT.MeasureItem, event -> event.height = 18);

    titlesAndProperties = new String[] { "Name", "Type" };
    for (String titlesAndProperty : titlesAndProperties) {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(titlesAndProperty);
      column.setWidth(100);
    }
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    // The table grabs all spare space and spans two grid rows next to the button group.
    GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
    gd.verticalSpan = 2;
    gd.widthHint = 200;
    table.setLayoutData(gd);
    table.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));

    tableViewer = new TableViewer(table);
    tableViewer.setColumnProperties(titlesAndProperties);
    tableViewer.setContentProvider(new TableListContentProvider());

    // individual cell modifiers
    tableViewer.setCellModifier(new ICellModifier() {
      public boolean canModify(Object element, String property) {
        return true;
      }

      public Object getValue(Object element, String property) {
        IUdMethodParameterDesc paramDescr = (IUdMethodParameterDesc) element;
        if (titlesAndProperties[0].equals(property)) {
          // A null name or type is offered to the editor as an empty string.
          return (paramDescr.getName() != null) ? paramDescr.getName() : "";
        } else if (titlesAndProperties[1].equals(property)) {
          return (paramDescr.getType() != null) ? paramDescr.getType() : "";
        }
        return null;
      }

      public void modify(Object element, String property, Object value) {
        // JFace passes the table Item here rather than the model element, so the descriptor is
        // taken from the item's data.
        if (element instanceof Item) {
          element = ((Item) element).getData();
        }
        
        IUdMethodParameterDesc paramDescr = (IUdMethodParameterDesc) element;
        if (titlesAndProperties[0].equals(property)) {
          String name = (String) value;
          // When the entered name carries type information, GetIvyScriptTypeAction splits it, and
          // the identified type overwrites the Type column as well.
          if (GetIvyScriptTypeAction.containsTypeInfo(name)) {
            GetIvyScriptTypeAction action = new GetIvyScriptTypeAction(name, fProject,
                    tableViewer.getControl().getShell());
            action.identifyNameAndType();
            paramDescr.setType(action.getTypeName());
            name = action.getName();
          }
          paramDescr.setName(name);
        } else if (titlesAndProperties[1].equals(property)) {
          paramDescr.setType((String) value);
        }

        // Refresh first so the table shows the new text, then let the subclass react to the
        // change.
        tableViewer.refresh();
        elementModified(paramDescr);
      }
    });

    // Editors are matched to columns by index: plain text for Name, and DataTypeCellEditor with
    // its type selection dialog for Type.
    tableViewer.setCellEditors(new CellEditor[] {
      new FastTextCellEditor(tableViewer.getTable()),
      new DataTypeCellEditor(table, () -> fProject),
      new FastTextCellEditor(tableViewer.getTable())});
    // label provider which works on IUdMethodParameterDesc
    tableViewer.setLabelProvider(new ITableLabelProvider() {
      public Image getColumnImage(Object element, int columnIndex) {
        return null;
      }

      public String getColumnText(Object element, int columnIndex) {
        if (element instanceof IUdMethodParameterDesc) {
          IUdMethodParameterDesc paramDescr = (IUdMethodParameterDesc) element;
          switch (columnIndex) {
            case 0:
              return paramDescr.getName();
            case 1:
              return paramDescr.getType();
          }
        }
        return "";
      }

      public void addListener(ILabelProviderListener listener) {
      }

      public void dispose() {
      }

      // No property triggers a relabel on its own, so each change is followed by an explicit
      // refresh.
      public boolean isLabelProperty(Object element, String property) {
        return false;
      }

      public void removeListener(ILabelProviderListener listener) {
      }
    });

    Composite buttonGroup = new Composite(parent, SWT.NONE);
    buttonGroup.setLayoutData(new GridData());
    TableWrapLayout groupLayout = new TableWrapLayout();
    groupLayout.bottomMargin = 0;
    groupLayout.topMargin = 0;
    groupLayout.rightMargin = 0;
    groupLayout.leftMargin = 0;
    buttonGroup.setLayout(groupLayout);

    addButton = new Button(buttonGroup, SWT.PUSH);
    addButton.setText("Add");
    addButton.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
    addButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // The dialog checks input against CommonFormats.IVYSCRIPT_IDENTIFIER_WITH_TYPE; a blank or
        // null result adds nothing.
        String newName = CommonWizards.openInputDialog(parentGui.getShell(), "Add ...", "Attribute", "Name",
                "Enter the name of the new attribute.", CommonFormats.IVYSCRIPT_IDENTIFIER_WITH_TYPE);
        if(StringUtils.isNotBlank(newName)) {
          GetIvyScriptTypeAction action = new GetIvyScriptTypeAction(newName, fProject,
                  tableViewer.getControl().getShell());
          action.identifyNameAndType();

          // The subclass creates and stores the element; it may return null, in which case nothing
          // gets selected.
          IUdMethodParameterDesc newElement = createNewElement(action.getName(), action.getTypeName());
          // Refreshing before selecting gives the new element a table item that the selection can
          // find.
          tableViewer.refresh();
          if (newElement != null) {
            tableViewer.setSelection(new StructuredSelection(newElement));
          }
          validateButtons();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    removeButton = new Button(buttonGroup, SWT.PUSH);
    removeButton.setText("Remove");
    removeButton.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
    removeButton.setEnabled(false);
    removeButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        // Remove, Up and Down act only when the input is an ISimpleList; with any other input the
        // click does nothing.
        Object input = tableViewer.getInput();
        if (input instanceof ISimpleList<?>) {
          @SuppressWarnings("unchecked")
          ISimpleList<IUdMethodParameterDesc> list = (ISimpleList<IUdMethodParameterDesc>) input;
          IUdMethodParameterDesc selectedElement = (IUdMethodParameterDesc) ((IStructuredSelection) tableViewer
                  .getSelection()).getFirstElement();
          // Goes through removeElement so that a subclass override decides how the element is
          // removed.
          removeSelectedElement(list, selectedElement);

          tableViewer.refresh();
          validateButtons();
        }
      }

      private void removeSelectedElement(ISimpleList<IUdMethodParameterDesc> list,
              IUdMethodParameterDesc selectedElement) {
        removeElement(list, selectedElement);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    upButton = new Button(buttonGroup, SWT.PUSH);
    upButton.setText("Up");
    upButton.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
    upButton.setEnabled(false);
    upButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        Object input = tableViewer.getInput();
        if (input instanceof ISimpleList<?>) {
          @SuppressWarnings("unchecked")
          ISimpleList<IUdMethodParameterDesc> list = (ISimpleList<IUdMethodParameterDesc>) input;
          IUdMethodParameterDesc selectedElement = (IUdMethodParameterDesc) ((IStructuredSelection) tableViewer
                  .getSelection()).getFirstElement();
          // Up is enabled only for positions above 0, so pos - 1 is at least 0; for example the
          // third row (pos 2) moves to position 1.
          int pos = list.indexOf(selectedElement);
          list.move(selectedElement, pos - 1);

          tableViewer.refresh();
          validateButtons();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    downButton = new Button(buttonGroup, SWT.PUSH);
    downButton.setText("Down");
    downButton.setLayoutData(new TableWrapData(TableWrapData.FILL, TableWrapData.FILL));
    downButton.setEnabled(false);
    downButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        Object input = tableViewer.getInput();
        if (input instanceof ISimpleList<?>) {
          @SuppressWarnings("unchecked")
          ISimpleList<IUdMethodParameterDesc> list = (ISimpleList<IUdMethodParameterDesc>) input;
          IUdMethodParameterDesc selectedElement = (IUdMethodParameterDesc) ((IStructuredSelection) tableViewer
                  .getSelection()).getFirstElement();
          // Down is enabled only when pos + 1 is below the list size, so the target position stays
          // inside the list.
          int pos = list.indexOf(selectedElement);
          list.move(selectedElement, pos + 1);

          tableViewer.refresh();
          validateButtons();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    // User selection changes re-evaluate the buttons; programmatic ones from setSelection are
    // handled there instead.
    tableViewer.addSelectionChangedListener(event -> {
      if (!silentSelectionChange) {
        validateButtons();
      }
    });
    
    return parent;
  }

  /**
   * Derives button states from the first selected element: without a selection only Add can be
   * enabled; with one, Remove is on and Up and Down depend on its index in the input list.
   */
  private void validateButtons() {
    Object selectedElement = ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
    if (selectedElement != null) {
      removeButton.setEnabled(true);
      Object input = tableViewer.getInput();
      if (input instanceof ISimpleList<?>) {
        ISimpleList<?> list = (ISimpleList<?>) input;
        int pos = list.indexOf(selectedElement);
        // indexOf gives -1 for an element that is not in the list, which also disables Up here.
        if (pos <= 0) {
          upButton.setEnabled(false);
        } else {
          upButton.setEnabled(true);
        }

        // For a list of 3, the row at index 2 gives 3 >= 3 and disables Down, while index 1 gives
        // 2 < 3 and enables it.
        if (pos + 1 >= list.size()) {
          downButton.setEnabled(false);
        } else {
          downButton.setEnabled(true);
        }
      }
    } else {
      removeButton.setEnabled(false);
      upButton.setEnabled(false);
      downButton.setEnabled(false);
    }

    // Counts table items rather than list entries; with a limit of 3 and 3 rows shown, Add is
    // disabled.
    if(fMaxArguments > 0 && tableViewer.getTable().getItemCount() >= fMaxArguments) {
      addButton.setEnabled(false);
    } else {
      addButton.setEnabled(true);
    }
  }
  
  /**
   * Applies a selection coming from another section and reveals it; the call is ignored when the
   * given section equals this one.
   */
  public void setSelection(SectionParameterTable section, ISelection selection) {
    if (!equals(section)) {
      // The flag keeps the listener quiet during the programmatic change, and validateButtons runs
      // once explicitly instead.
      silentSelectionChange = true;
      tableViewer.setSelection(selection, true);
      validateButtons();
      silentSelectionChange = false;
    }
  }

  /**
   * Called by Add with the name and type split from the dialog input; returns the element to
   * select, or null.
   */
  public abstract IUdMethodParameterDesc createNewElement(String name, String type);

  /**
   * Called after every cell edit, once the descriptor has been updated and the table refreshed.
   */
  public abstract void elementModified(IUdMethodParameterDesc element);
  
  /**
   * Default removal used by the Remove button; subclasses may override it to remove differently.
   */
  public void removeElement(ISimpleList<IUdMethodParameterDesc> list, IUdMethodParameterDesc element) {
    list.remove(element);
  }

  /**
   * Re-evaluates the buttons, since the new list can change positions and the row count.
   */
  public void setInput(ISimpleList<IUdMethodParameterDesc> list) {
    tableViewer.setInput(list);
    validateButtons();
  }
  
  public Object getInput() {
    return tableViewer.getInput();
  }

  /**
   * Redraws the rows from the current input, for changes made outside this table.
   */
  public void updateGui() {
    tableViewer.refresh();
  }
}
