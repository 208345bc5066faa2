/*
 * Builds an SWT forms table with Add, Remove, Up and Down buttons over a mutable List that serves
 * as the viewer input. Subclasses supply cell editors, the cell modifier and new elements, and may
 * also supply labels, sorting and veto hooks. createComponent must run before other calls: it
 * stores the column titles, creates the viewer, installs the provided parts in a fixed order and
 * wires the buttons. Each button handler changes the input list in place, refreshes the viewer,
 * marks the IPageParent dirty, re-evaluates button enablement and calls modelChanged.
 * validateButtons runs on selection changes and on setInput, and derives enablement from the
 * selection position, the element limit and the can...Element hooks.
 */
package ch.veltavan.ivy.guiComponents.swt.editors;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public abstract class TableEditorAbstract<E>
{
  /**
   * Outcome of a row check; getTableIcon maps OK, WARN and ERROR to icons and CANTEVALUATE to no
   * icon.
   */
  public enum ValidationResult
  {
    OK, WARN, ERROR, CANTEVALUATE
  };

  /**
   * May be null, as the single-argument constructor passes; notifyParentDirty then does nothing.
   */
  protected IPageParent fPageParentRef;
  protected TableViewer fTableViewer;
  private Button fRemoveButton;
  private Button fAddButton;
  /**
   * True only while setSelection selects programmatically, so the selection listener skips its own
   * validateButtons call.
   */
  private boolean fSilentSelectionChange;
  private Button fUpButton;
  private Button fDownButton;
  /**
   * Titles double as the viewer's column properties, which cell modifiers compare against; set in
   * createComponent.
   */
  protected String[] fTitlesOfTableColumns;
  /**
   * Read only inside createComponent, so setUpDownButtonsVisible takes effect only when called
   * before it.
   */
  private boolean fUpDownButtonsVisible = true;

  /**
   * System color ids passed to Display.getSystemColor by the EraseItem painter in createComponent.
   */
  private static final int COLOR_FOREGROUND_SELECTED = 27;
  private static final int COLOR_BACKGROUND_SELECTED_RGB = 26;
  private static final int COLOR_FOREGROUND = 2;
  private static final int COLOR_BACKGROUND = 1;
  private static final int COLOR_DISABLED_BACKGROUND = 22;
  private static final int COLOR_DISABLED_FOREGROUND = 16;

  /**
   * Upper bound on rows checked by validateButtons; zero or less means no limit.
   */
  private int fMaxListElements;
  protected Composite fParentGUI;
  private Composite fCreatedComposite;

  private Image fErrorIcon;
  private Image fOkIcon;
  private Image fWarnIcon;
  /**
   * Also decides whether the button group is visible and whether it takes space in the layout.
   */
  private final boolean fShowTableButtons;

  /**
   * Without a page parent, edits mark nothing dirty; buttons are shown.
   */
  public TableEditorAbstract(int maxEntries)
  {
    this(null, maxEntries, true);
  }

  /**
   * Ctor
   * 
   * @param formPart
   *          The page who contains this table editor
   * @param maxEntries
   *          Max number of entries, -1 == infinite
   * @param showTableButtons
   */
  public TableEditorAbstract(IPageParent formPart, int maxEntries, boolean showTableButtons)
  {
    fPageParentRef = formPart;
    fMaxListElements = maxEntries;
    fShowTableButtons = showTableButtons;
  }

  /**
   * Provide a CellEditor for every table property
   * 
   * @return Return cell editors
   */
  protected abstract CellEditor[] provideCellEditorSettings();

  /**
   * Provide a cell modifier
   * 
   * @return Return cell modifiers
   */
  protected abstract ICellModifier provideCellModifiers();

  protected void provideColumnProperties(Table table, TableViewer aTableViewerRef)
  {
    // Properties must equal the titles because cell modifiers find a column by comparing the
    // property string with fTitlesOfTableColumns.
    aTableViewerRef.setColumnProperties(fTitlesOfTableColumns);
    // Add column titles to table
    for (int i = 0; i < fTitlesOfTableColumns.length; i++)
    {
      TableColumn column = new TableColumn(table, SWT.NONE);
      column.setText(fTitlesOfTableColumns[i]);
      // The first column is 200 pixels wide and every other column 50.
      if (i == 0)
      {
        column.setWidth(200);
      }
      else
      {
        column.setWidth(50);
      }
    }
  }

  /**
   * Provide a new element, will be called by the table editor, if the user wants to add a new element to the table.
   * 
   * @return The new element, may return 'null'
   */
  protected abstract E provideNewElement();

  /**
   * The table content provider, you can override this method
   * 
   * @return The provided table content provider
   */
  protected IStructuredContentProvider provideContentProvider()
  {
    return new TableContentProvider();
  }

  /**
   * Will be called every time the model has changed
   */
  protected void modelChanged()
  {

  }

  /**
   * Provide the table label provider, you can override this method
   * 
   * @return The table label provider
   */
  protected ITableLabelProvider provideLabelProvider()
  {
    return new ITableLabelProvider()
    {
      @Override
      public Image getColumnImage(Object element, int columnIndex)
      {
        return null;
      }

      @Override
      public String getColumnText(Object element, int columnIndex)
      {
        // The default labels use toString for columns 0 and 1 and leave all other columns blank.
        E paramNotKnownHowToRead = (E) element;
        switch (columnIndex)
        {
          case 0:
            return paramNotKnownHowToRead.toString();
          case 1:
            return paramNotKnownHowToRead.toString();
          default:
            return "";
        }
      }

      @Override
      public void addListener(ILabelProviderListener listener)
      {
      }

      @Override
      public void dispose()
      {
      }

      @Override
      public boolean isLabelProperty(Object element, String property)
      {
        return false;
      }

      @Override
      public void removeListener(ILabelProviderListener listener)
      {
      }
    };
  }

  /**
   * Provide a table comparator, override this implementation in case of sorting the table columns
   * 
   * @param labelProvider
   * @return A comparator for the table elements, if 'null' sorting will be disabled
   */
  protected ViewerComparator provideComparator(final IBaseLabelProvider labelProvider)
  {
    return null;
  }

  /**
   * Create a new table editor component
   * 
   * @param toolkit
   * @param parentGui
   * @param columnTitles
   * @return The created table
   */
  public Composite createComponent(FormToolkit toolkit, final Composite parentGui, String[] columnTitles)
  {
    // Default style gives both scroll bars, full-row selection and multiple selection, with no
    // title label.
    return createComponent(toolkit, parentGui, columnTitles, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
            | SWT.MULTI);
  }

  /**
   * Create a new table editor component
   * 
   * @param toolkit
   * @param parentGUI
   * @param columnTitles
   * @param tableTitle
   * @param style
   * @return Returns the created table
   * @see SWT
   */
  public Composite createComponent(FormToolkit toolkit, final Composite parentGUI, String[] columnTitles,
          String tableTitle, int style)
  {
    final Display display = parentGUI.getDisplay();
    // Stored first because provideColumnProperties, the cell editors, the modifiers and the label
    // providers all read the titles.
    fTitlesOfTableColumns = columnTitles;
    GridData gridData;

    fParentGUI = parentGUI;
    fCreatedComposite = toolkit.createComposite(fParentGUI);
    // Icons are fetched once per component and handed out by getTableIcon.
    fErrorIcon = (Image) IconFactory.get(display).getError(Size.SIZE_16);
    fWarnIcon = (Image) IconFactory.get(display).getWarn(Size.SIZE_16);
    fOkIcon = (Image) IconFactory.get(display).getOk(Size.SIZE_16);

    // Two grid columns hold the table on the left and the button group on the right; a title label
    // spans both.
    final GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 1;
    layout.marginHeight = 1;
    layout.marginTop = 1;
    layout.marginBottom = 1;
    fCreatedComposite.setLayout(layout);

    // Layout data is chosen to match the parent's layout type; for any other layout none is set.
    Layout parentLayout = fParentGUI.getLayout();
    if (parentLayout instanceof TableWrapLayout)
    {
      TableWrapData td = new TableWrapData(128, 16);
      fCreatedComposite.setLayoutData(td);
    }
    else if (parentLayout instanceof GridLayout)
    {
      GridData td = new GridData(SWT.FILL, SWT.FILL, true, true);
      fCreatedComposite.setLayoutData(td);
    }

    if (tableTitle != null)
    {
      GridData gdTitle = new GridData();
      Label label = toolkit.createLabel(fCreatedComposite, tableTitle);
      label.setForeground(toolkit.getColors().getColor(IFormColors.TITLE));
      gdTitle.horizontalSpan = 2;
      label.setLayoutData(gdTitle);
    }

    final Table table = toolkit.createTable(fCreatedComposite, style);

    toolkit.adapt(table, true, true);

    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setForeground(toolkit.getColors().getForeground());
    table.setBackground(toolkit.getColors().getBackground());
    // Paint cell backgrounds and text manually, depending on selection and column enablement
    table.addListener(SWT.EraseItem, event ->
    {
      Rectangle clip = event.gc.getClipping();
      // Selected rows use the selection colors in every column; otherwise getColumnEnablement
      // picks normal or disabled colors per column.
      if ((event.detail & SWT.SELECTED) == SWT.SELECTED)
      {
        event.gc.setBackground(display.getSystemColor(COLOR_BACKGROUND_SELECTED_RGB));
        event.gc.setForeground(display.getSystemColor(COLOR_FOREGROUND_SELECTED));
      }
      else
      {
        if (getColumnEnablement(event.index))
        {
          event.gc.setBackground(display.getSystemColor(COLOR_BACKGROUND));
          event.gc.setForeground(display.getSystemColor(COLOR_FOREGROUND));
        }
        else
        {
          event.gc.setBackground(display.getSystemColor(COLOR_DISABLED_BACKGROUND));
          event.gc.setForeground(display.getSystemColor(COLOR_DISABLED_FOREGROUND));
        }
      }
      // Fills the clipped area first, then draws the cell image and text by hand over it.
      event.gc.fillRectangle(clip.x, clip.y, clip.width, clip.height);
      TableItem item = (TableItem) event.item;
      int itemHeight = event.height;
      int fontHeight = event.gc.getFontMetrics().getHeight();
      // Centers text vertically; e.g. a row 20 high with a font 14 high gives an offset of 3.
      int yOffset = (itemHeight - fontHeight) / 2;
      int imageWidth = 0;
      Image image = item.getImage(event.index);
      if (image != null)
      {
        imageWidth = image.getBounds().width;
        int imageHeight = image.getBounds().height;
        int yImageOffset = (itemHeight - imageHeight) / 2;
        event.gc.drawImage(image, event.x, event.y + yImageOffset);
      }
      // Text starts 5 pixels after the image, or 5 pixels from the cell edge when there is no
      // image.
      event.gc.drawText(item.getText(event.index), event.x + 5 + imageWidth, event.y + yOffset, true);
      // Tells the table the cell is fully drawn, so it skips its own drawing.
      event.doit = false;
    });

    // createTableViewer is an overridable hook, so subclasses may supply their own viewer.
    fTableViewer = createTableViewer(table);

    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    provideColumnProperties(table, fTableViewer);

    table.setLayoutData(gridData);

    // Create and setup the TableViewer
    fTableViewer.setContentProvider(provideContentProvider());
    // Starts with an empty ArrayList, so the button handlers find a List even before setInput is
    // called.
    fTableViewer.setInput(new ArrayList<E>());

    // *** provide settings for cell editors ***
    fTableViewer.setCellModifier(provideCellModifiers());
    // Editors must be set before setCellEditorsBackgroundColor below reads them back.
    fTableViewer.setCellEditors(provideCellEditorSettings());
    fTableViewer.setLabelProvider(provideLabelProvider());
    // The comparator receives the label provider just installed; a null comparator leaves rows in
    // list order.
    ViewerComparator comparator = provideComparator(fTableViewer.getLabelProvider());
    if (comparator != null)
    {
      fTableViewer.setComparator(comparator);
    }
    setCellEditorsBackgroundColor(fTableViewer, display.getSystemColor(SWT.COLOR_WHITE));

    // The Add, Remove, Up and Down buttons
    Composite buttonGroup = toolkit.createComposite(fCreatedComposite);
    // When showTableButtons is false the group is hidden and excluded from the grid layout.
    buttonGroup.setVisible(fShowTableButtons);
    GridData gridDataBtnGrp = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
    gridDataBtnGrp.exclude = !fShowTableButtons;
    buttonGroup.setLayoutData(gridDataBtnGrp);
    final TableWrapLayout groupLayout = new TableWrapLayout();
    groupLayout.bottomMargin = 0;
    groupLayout.topMargin = 0;
    groupLayout.rightMargin = 0;
    groupLayout.leftMargin = 0;
    buttonGroup.setLayout(groupLayout);

    fAddButton = toolkit.createButton(buttonGroup, "Add", SWT.PUSH);
    fAddButton.setLayoutData(new TableWrapData(128, 128));
    fAddButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // shouldAddElement can veto before provideNewElement runs, and a null element adds
        // nothing.
        if (shouldAddElement())
        {
          Object addedObject = provideNewElement();
          if (addedObject != null)
          {
            addElement(addedObject);
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });

    fRemoveButton = toolkit.createButton(buttonGroup, "Remove", SWT.PUSH);
    fRemoveButton.setLayoutData(new TableWrapData(128, 128));
    // Remove, Up and Down start disabled until validateButtons sees a selection.
    fRemoveButton.setEnabled(false);
    fRemoveButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        Object input = fTableViewer.getInput();
        if (input instanceof List)
        {
          List<E> list = (List<E>) input;
          // Each selected element's index is looked up after earlier removals; e.g. with rows 1
          // and 3 selected in that order, the second is offered to shouldRemoveElement at index 2.
          Iterator<E> selectedItems = getSelectedItems();
          boolean removed = false;
          while (selectedItems.hasNext())
          {
            E selectedElement = selectedItems.next();
            int index = list.indexOf(selectedElement);
            if (shouldRemoveElement(selectedElement, index))
            {
              // remove(Object) deletes the first element equal to the selected one.
              list.remove(selectedElement);
              removed = true;
            }
          }
          // Refresh, dirty marking, validation and modelChanged happen only when at least one
          // element was actually removed.
          if (removed)
          {
            fTableViewer.refresh();
            notifyParentDirty();
            validateButtons();
            modelChanged();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
    fUpButton = toolkit.createButton(buttonGroup, "Up", SWT.PUSH);
    fUpButton.setLayoutData(new TableWrapData(128, 128));
    fUpButton.setEnabled(false);
    fUpButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        Object input = fTableViewer.getInput();
        if (input instanceof List<?>)
        {
          List<Object> list = (List<Object>) input;
          // Only the first selected element moves, even when several are selected.
          Object selectedElement = ((IStructuredSelection) fTableViewer.getSelection()).getFirstElement();
          int pos = list.indexOf(selectedElement);
          // validateButtons enables Up only when pos > 0, so pos - 1 is then a valid index.
          if (shouldMoveElement((E) selectedElement, pos, pos - 1))
          {
            // Swaps the element with its predecessor; e.g. the elements at 2 and 1 trade places.
            list.set(pos, list.get(pos - 1));
            list.set(pos - 1, selectedElement);
            fTableViewer.refresh();
            notifyParentDirty();
            validateButtons();
            modelChanged();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
    fDownButton = toolkit.createButton(buttonGroup, "Down", SWT.PUSH);
    fDownButton.setLayoutData(new TableWrapData(128, 128));
    fDownButton.setEnabled(false);
    fDownButton.addSelectionListener(new SelectionListener()
    {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        Object input = fTableViewer.getInput();
        if (input instanceof List<?>)
        {
          List<Object> list = (List<Object>) input;
          Object selectedElement = ((IStructuredSelection) fTableViewer.getSelection()).getFirstElement();
          int pos = list.indexOf(selectedElement);
          // validateButtons enables Down only when pos + 1 < size, so pos + 1 is then a valid
          // index.
          if (shouldMoveElement((E) selectedElement, pos, pos + 1))
          {
            list.set(pos, list.get(pos + 1));
            list.set(pos + 1, selectedElement);
            fTableViewer.refresh();
            notifyParentDirty();
            validateButtons();
            modelChanged();
          }
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }
    });
    // Visibility is fixed here from the flag's value at creation time.
    fUpButton.setVisible(fUpDownButtonsVisible);
    fDownButton.setVisible(fUpDownButtonsVisible);

    fTableViewer.addSelectionChangedListener(event ->
    {
      // Programmatic selections made through setSelection skip this, since setSelection validates
      // itself.
      if (!fSilentSelectionChange)
      {
        validateButtons();
      }
    });
    toolkit.paintBordersFor(fCreatedComposite);
    toolkit.paintBordersFor(fParentGUI);
    return fCreatedComposite;
  }

  private void setCellEditorsBackgroundColor(TableViewer tableViewer, Color color)
  {
    // Does nothing when no viewer or no editors are present.
    if (tableViewer != null && tableViewer.getCellEditors() != null)
    {
      CellEditor[] cellEditors = tableViewer.getCellEditors();
      for (CellEditor editor : cellEditors)
      {
        Control editorControl = editor.getControl();
        editorControl.setBackground(color);
      }
    }
  }

  private void addElement(final Object objectToAdd)
  {
    Object input = fTableViewer.getInput();
    List<Object> internalList = (List<Object>) input;
    // Appends to the current input list, then selects the new row and opens an editor in the first
    // column the cell modifier allows.
    internalList.add(objectToAdd);
    fTableViewer.refresh();
    fTableViewer.setSelection(new StructuredSelection(objectToAdd));
    int colIndex = 0;
    for (Object property : fTableViewer.getColumnProperties())
    {
      // Stops at the first modifiable column, so only one editor opens.
      if ((property != null) && (fTableViewer.getCellModifier().canModify(objectToAdd, property.toString()) == true))
      {
        fTableViewer.editElement(objectToAdd, colIndex);
        break;
      }
      colIndex++;
    }
    // Unlike Remove and the moves, adding does not re-run validateButtons here; it runs later
    // through the selection listener.
    notifyParentDirty();
    modelChanged();
  }

  /**
   * @param table
   * @return The created table viewer
   */
  protected TableViewer createTableViewer(final Table table)
  {
    TableViewer tableViewer = new TableViewer(table);
    return tableViewer;
  }

  /**
   * @return The created component
   */
  public Composite getCreatedComponent()
  {
    return fCreatedComposite;
  }

  private void validateButtons()
  {
    /* Validate Up and Down buttons */
    Object selectedElement = ((IStructuredSelection) fTableViewer.getSelection()).getFirstElement();
    if (selectedElement != null)
    {
      Object input = fTableViewer.getInput();
      if (input instanceof List<?>)
      {
        List<?> list = (List<?>) input;
        int pos = list.indexOf(selectedElement);
        boolean canMoveElement = canMoveElement();
        // For a list of 3, position 0 allows only Down, position 2 only Up, and position 1 both.
        boolean canMoveUp = pos > 0 && canMoveElement;
        boolean canMoveDown = pos + 1 < list.size() && canMoveElement;
        fUpButton.setEnabled(canMoveUp);
        fDownButton.setEnabled(canMoveDown);
      }
    }
    else
    {
      fUpButton.setEnabled(false);
      fDownButton.setEnabled(false);
    }

    /* Validate Remove button */
    boolean canRemove = (selectedElement != null) && (canRemoveElement());
    fRemoveButton.setEnabled(canRemove);

    /* Validate Add button */
    boolean moreElementsPossible = (fMaxListElements <= 0) || (fTableViewer.getTable().getItemCount() < fMaxListElements);
    boolean canAdd = moreElementsPossible && canAddElement();
    fAddButton.setEnabled(canAdd);
  }

  /**
   * should return true if an element can be added to the list
   * 
   * @return true if an element can be added to the list
   */
  protected boolean canAddElement()
  {
    return true;
  }

  /**
   * should return true if a selected element can be removed from the list
   * 
   * @return true if a selected element can be removed from the list
   */
  protected boolean canRemoveElement()
  {
    return true;
  }

  /**
   * should return true if an element can be moved in the list
   * 
   * @return true if an element opf the list can be moved
   */
  protected boolean canMoveElement()
  {
    return true;
  }

  /**
   * @param section
   * @param selection
   */
  public void setSelection(Object section, ISelection selection)
  {
    // A selection coming from this editor itself is ignored; one from elsewhere is applied to the
    // viewer and revealed.
    if (!this.equals(section))
    {
      // The flag stops the listener from validating during the change; validateButtons is then
      // called once explicitly.
      fSilentSelectionChange = true;
      fTableViewer.setSelection(selection, true);
      validateButtons();
      fSilentSelectionChange = false;
    }
  }

  /**
   * @param list
   * 
   * @see #getInput()
   */
  public void setInput(List<?> list)
  {
    // The list itself becomes the input and is changed in place by the button handlers.
    fTableViewer.setInput(list);
    validateButtons();
  }

  /**
   * @return The internal model of this table componente
   */
  public Object getInput()
  {
    return fTableViewer.getInput();
  }

  /**
   * Trigger the viewer to update the GUI
   */
  public void updateGui()
  {
    fTableViewer.refresh();
  }

  public class TableContentProvider implements IStructuredContentProvider
  {
    @Override
    public Object[] getElements(Object inputElement)
    {
      if (inputElement instanceof List<?>)
      {
        // Any input that is not a List shows no rows.
        return ((List<?>) inputElement).toArray();
      }
      return new Object[0];
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
  }

  /**
   * Notify parent page that some data changed. This method should be called inside an ordinary SWT listener
   */
  protected void notifyParentDirty()
  {
    // Does nothing when no page parent was given.
    if (fPageParentRef != null)
    {
      fPageParentRef.setDirty(true);
    }
  }

  public TableViewer getTableViewer()
  {
    return fTableViewer;
  }

  public void setUpDownButtonsVisible(boolean visible)
  {
    fUpDownButtonsVisible = visible;
  }

  /**
   * @param b
   * @return The error or checked icon
   */
  protected Image getTableIcon(boolean b)
  {
    // True maps to the ok icon and false to the error icon.
    if (b)
    {
      return fOkIcon;
    }
    return fErrorIcon;
  }

  /**
   * @param result
   * @return The ok, warning or error icon, or null if the result can not be evaluated
   */
  public Image getTableIcon(ValidationResult result)
  {
    if (ValidationResult.OK.equals(result))
    {
      return fOkIcon;
    }
    else if (ValidationResult.WARN.equals(result))
    {
      return fWarnIcon;
    }
    else if (ValidationResult.ERROR.equals(result))
    {
      return fErrorIcon;
    }
    else if (ValidationResult.CANTEVALUATE.equals(result))
    {
      return null;
    }
    // Only a null result reaches this, since every enum value is matched above.
    throw new IllegalArgumentException("Can not recognice result type " + result);
  }

  /**
   * Veto checked by the Add handler before provideNewElement is called.
   */
  protected boolean shouldAddElement()
  {
    return true;
  }

  /**
   * Called once per selected element, with its index at that moment; false keeps the element.
   */
  protected boolean shouldRemoveElement(E element, int index)
  {
    return true;
  }

  /**
   * from and to are adjacent list indexes; false leaves the list unchanged.
   */
  protected boolean shouldMoveElement(E element, int from, int to)
  {
    return true;
  }

  private Iterator<E> getSelectedItems()
  {
    // Iterates the selected elements in the viewer's selection order.
    return ((IStructuredSelection) fTableViewer.getSelection()).iterator();
  }

  public void dispose()
  {

  }

  protected boolean getColumnEnablement(int columnIndex)
  {
    // Consulted per cell by the EraseItem painter; false paints unselected cells in the disabled
    // colors.
    return true;
  }

  public void setEnabled(boolean enabled)
  {
    // Sets all four buttons and the table the same way, without the selection and limit checks,
    // until validateButtons next runs.
    fAddButton.setEnabled(enabled);
    fRemoveButton.setEnabled(enabled);
    fUpButton.setEnabled(enabled);
    fDownButton.setEnabled(enabled);
    fTableViewer.getTable().setEnabled(enabled);
  }
}
