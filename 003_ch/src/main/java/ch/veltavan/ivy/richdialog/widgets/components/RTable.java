package ch.veltavan.ivy.richdialog.widgets.components;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.exec.panel.IPanelComponentAPI;
import ch.veltavan.ivy.richdialog.exec.panel.impl.ISubstituteListener;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.IRichComponentAPI;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.ICellWidgetTableTranslator;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.ICellWidgetTranslator;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTableEditorWrapper;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTableRendererWrapper;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RendererUtils;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyAbstractTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.utils.TableComponentStyleUtils;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentImpl;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentUtil;
import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.ulc.server.ULCYTable;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.valnevo.ulc.community.tabledecorator.application.SortedTableModel;
import com.valnevo.ulc.community.ulcswingx.server.xtablesample.BooleanRenderer;
import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.ULCLabel;
import com.solvozo.base.application.event.ITableModelListener;
import com.solvozo.base.application.event.IValueChangedListener;
import com.solvozo.base.application.event.TableModelEvent;
import com.solvozo.base.application.table.AbstractTableModel;
import com.solvozo.base.application.table.DefaultTableModel;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.application.table.ULCTableColumn;
import com.solvozo.base.application.table.ULCTableColumnModel;
import com.solvozo.base.application.table.ULCTableHeader;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.shared.UlcEventCategories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang.ObjectUtils;

/**
 * Table widget which displays Ivy Lists (using a {@link ListTableModel}) or Ivy Recordsets
 * (using a {@link RecordsetTableModel}). The columns, their visibility, widths, renderers and
 * editors are defined by the model configuration of the table.
 */
@SuppressWarnings("restriction")
public class RTable extends ULCYTable implements IRichComponent, ISubstituteListener, IDataWidgetComponent, IStylableWidget, ICellWidgetTableTranslator
{
  private static final long serialVersionUID = 1L;

  /**
   * if the first row of the table is automatically selected when setting a model/list etc. The default value is false.
   */
  private boolean fAutoSelectFirstEntry = false;

  private IRichComponentAPI fImpl;
  private InternalDataWidget fInternalDataWidget;
  private RDataWidgetImpl<ITableModel> fRDataWidgetImpl;
  private ModelConfigurationProps fModelConfiguration;

  private static final Logger PACKAGE_LOGGER = Logger.getPackageLogger(RTable.class);

  /**
   * List data if the table gets filled using the ListTableModel.
   */
  private List<?> fUserListData = null;

  /**
   * Recordset data if the table gets filled using the RecordsetTableModel.
   */
  private Recordset fUserRecordsetData = null;

  /**
   * The last known number of columns. The value is used during update of the column widths.
   */
  private int fLastColumnCount = -1;

  /**
   * Map with all created header renderers by the column index as the key of the map.
   */
  private Map<Integer, ITableCellRenderer> fHeaderCellRenderers = new HashMap<Integer, ITableCellRenderer>();

  /**
   * if the table is sortable. The default value is true.
   */
  private boolean fSortable = true;

  /**
   * contains the visibility state of each configured column as evaluated from its condition
   * (columnCount = list.size()). Null if the default columns of the model are used.
   */
  private java.util.List<Boolean> fColumnVisibility = null;

  private java.util.List<String> fColumnHeaderText;

  /**
   * A listener which is to be registered with the model. The listener fires the {@link RTableValueChangedEvent} to
   * the table.
   */
  private ITableModelListener fValueChangeTableModelListener;

  public RTable() {
    initialize();
  }

  public RTable(ITableModel model) {
    super(model);
    initialize();
  }

  public RTable(ITableModel model, boolean sortable) {
    super(model);
    initialize();
    setSortable(sortable);
  }

  private void initialize() {
    fRDataWidgetImpl = new RDataWidgetImpl<ITableModel>(getInternalDataWidget());
    fImpl = new RichComponentImpl<RTable>(this);
    setAutoCreateColumnsFromModel(false);
    // auto resize off
    setAutoResizeMode(0);

    // The flag blocks re-entry. If a value-changed listener changes the model while
    // fireValueChanged runs, the nested tableChanged calls fire nothing, so the value-changed
    // event fires once and cannot recurse.
    fValueChangeTableModelListener = new ITableModelListener() {
      private static final long serialVersionUID = 1L;
      private boolean fTableChangeEventFired = false;

      @Override
      public void tableChanged(TableModelEvent event) {
        RTableValueChangedEvent valueChangedEvent = new RTableValueChangedEvent(RTable.this, event);
        if (!fTableChangeEventFired) {
          fTableChangeEventFired = true;
          try {
            fireValueChanged(valueChangedEvent);
          } finally {
            fTableChangeEventFired = false;
          }
        }
      }
    };
  }

  private IDataWidget<ITableModel> getInternalDataWidget() {
    if (fInternalDataWidget == null) {
      fInternalDataWidget = new InternalDataWidget();
    }
    return fInternalDataWidget;
  }

  public IPanelComponentAPI getPanelComponentAPI() {
    return getRichComponentAPI();
  }

  /**
   * {@inheritDoc}
   * @param model cannot be null! For the VE the model will be overwritten by a {@link DefaultTableModel}.
   */
  @Override
  public void setModel(ITableModel model) {
    ITableModel dataModel = model;
    if (dataModel != null) {
      // In the visual editor any given model is replaced by the cached sample model.
      if (RichDialogUtil.isRunningInVisualEditor()) {
        dataModel = getInternalDataWidget().createDefaultModel("");
      }
      super.setModel(dataModel);
      // Columns are built after super.setModel because createColumns reads getModel(). The first
      // row is selected only after the columns exist.
      createColumns();
      autoSelectFirstEntryIfRequired();
    } else {
      // we do not allow this any more
      ExceptionHelper.handleException((com.solvozo.base.application.ULCComponent) this, "You should not call RTable.setModel() with a null argument.", new Exception());
    }
  }

  /**
   * This method is no more supported.
   * @param sortedModel of this type is not supported.
   */
  @Deprecated
  public void setSortedModel(SortedTableModel sortedModel) {
    // Always throws, whatever the argument.
    throw new UnsupportedOperationException("This method is no more suported.");
  }

  /**
   * Auto selects the first entry if the selection is empty, the auto first entry selection is active
   * and the table model contains at least one entry.
   */
  void autoSelectFirstEntryIfRequired() {
    // Row 0 is a view index, so with sorting this selects the first displayed row.
    if (getSelectionModel().isSelectionEmpty() && getAutoSelectFirstEntry() && getRowCount() > 0) {
      getSelectionModel().setSelectionInterval(0, 0);
    }
  }

  /**
   * {@inheritDoc}
   * Sets the color used to draw the grid lines.
   * <p>
   * If the <code>color</code> is <code>null</code> the client's default table grid color
   * is used.
   * </p>
   *
   * @param color the new color of the grid
   *
   * @see #getGridColor
   */
  @Override
  public void setGridColor(Color color) {
    Color gridColor = color;
    // A null color falls back to the client's "Table.gridColor" default.
    if (gridColor != null) {
      super.setGridColor(gridColor);
    } else {
      gridColor = ClientContext.getColor("Table.gridColor");
      super.setGridColor(gridColor);
    }
  }

  /**
   * {@inheritDoc}
   * Sets the horizontal and vertical space between cells.
   * <p>
   * If the <code>intercellSpacing</code> is <code>null</code> 1/1 spacing will be set.
   * </p>
   *
   * @param intercellSpacing the new intercellSpacing for this table
   */
  @Override
  public void setIntercellSpacing(Dimension intercellSpacing) {
    if (intercellSpacing != null) {
      super.setIntercellSpacing(intercellSpacing);
    } else {
      // A null spacing becomes 1 by 1.
      super.setIntercellSpacing(new Dimension(1, 1));
    }
  }

  /**
   * if the first row of the table is automatically selected when setting a model/list etc. (resp.
   * raw data).
   *
   * @param autoSelect
   */
  @Override
  public void setAutoSelectFirstEntry(boolean autoSelect) {
    fAutoSelectFirstEntry = autoSelect;
  }

  @Override
  public boolean getAutoSelectFirstEntry() {
    return fAutoSelectFirstEntry;
  }

  public IRichComponentAPI getComponentAPI() {
    return fImpl;
  }

  /**
   * Sets the recordset to display. If the table already uses a {@link RecordsetTableModel}
   * the recordset is set on it, otherwise a new {@link RecordsetTableModel} is created.
   * @param recordset the recordset to display
   * @throws Exception
   */
  public void setRecordsetData(Recordset recordset) throws Exception {
    // The data is stored even when no model is created, so getRecordsetData returns whatever was
    // passed in, including null.
    fUserRecordsetData = recordset;
    ITableModel tblModel = getModel();

    // The existing model is reused and keeps its listeners. Columns are rebuilt before cell
    // components are updated.
    if (tblModel instanceof RecordsetTableModel) {
      ((RecordsetTableModel) tblModel).setRecordset(recordset);
      createColumns();
      // doing this at the end because updating cell might change the width of a cell.
      updateCellComponents(tblModel);
      autoSelectFirstEntryIfRequired();
      fRDataWidgetImpl.refreshEnablement(tblModel);
    } else {
      if (tblModel instanceof ListTableModel) {
        // free the obsolete resources
        ((ListTableModel) tblModel).unregisterListener();
      }
      RecordsetTableModel model = null;
    // create new model if the input recordset is valid only.
    if (recordset != null && recordset.columnCount() > 0 && RichDialogMetaData.isRunningInRichDialogProcess()) {
      StringBuilder instruction = new StringBuilder();
      StringBuilder iconInstruction = new StringBuilder();
      StringBuilder toolTipInstruction = new StringBuilder();
      StringBuilder editableInstruction = new StringBuilder();
      // The four builders are filled from the model configuration and passed to the model as
      // script instructions.
      RDataWidgetUtil.generateInstructions(fModelConfiguration, instruction, iconInstruction, toolTipInstruction, editableInstruction);
      // remember this one
      model = RecordsetTableModel.createRecordsetTableModel(recordset, this, RichDialogMetaData.getProject()
          .getIvyScriptEngine(), instruction.toString(), iconInstruction.toString(), toolTipInstruction.toString(),
          editableInstruction.toString(), fModelConfiguration, fImpl.getPanel() != null ? fImpl.getPanel().getName() : "untknown", this);
    }
    ((IDataWidget) getInternalDataWidget()).setModelInternal(model, false);
    // dont display the header
    if (fModelConfiguration != null && !fModelConfiguration.isShowHeaderConfiguration()) {
      // Once removed here, the header is not recreated by later calls to this method.
      setTableHeader(null);
    }
    }
  }

  /**
   * Returns the {@link Recordset}
   * @return the recordset.
   */
  public Recordset getRecordsetData() {
    return fUserRecordsetData;
  }

  /**
   * Sets the list to display. If the table already uses a {@link ListTableModel}
   * the list is set on it, otherwise a new {@link ListTableModel} is created.
   * @param list the list to display
   * @throws Exception
   */
  public void setListData(List<?> list) throws Exception {
    fUserListData = list;
    ITableModel tableModel = this.getModel();

    if (tableModel instanceof ListTableModel) {
      ((ListTableModel)tableModel).setList(list);
      createColumns();
      updateCellComponents(tableModel);
      autoSelectFirstEntryIfRequired();
      fRDataWidgetImpl.refreshEnablement(tableModel);

    } else {

      if (tableModel instanceof RecordsetTableModel) {
        // free the obsolete resources
        ((RecordsetTableModel) tableModel).unregisterListener();
      }
      ListTableModel model = null;
      // create new model if the input list is valid only.
      if (list != null && RichDialogMetaData.isRunningInRichDialogProcess()) {
        StringBuilder instruction = new StringBuilder();
        StringBuilder iconInstruction = new StringBuilder();
        StringBuilder toolTipInstruction = new StringBuilder();
        StringBuilder editableInstruction = new StringBuilder();
        RDataWidgetUtil.generateInstructions(fModelConfiguration, instruction, iconInstruction, toolTipInstruction, editableInstruction);
        // remember this one
        model = ListTableModel.createListTableModel(list, this, RichDialogMetaData
            .getProject().getIvyScriptEngine(), instruction.toString(), iconInstruction.toString(),
            toolTipInstruction.toString(), editableInstruction.toString(), fModelConfiguration,
            fImpl.getPanel() != null ? fImpl.getPanel().getName() : "untknown", this);
      }
      ((IDataWidget) getInternalDataWidget()).setModelInternal(model, false);
      // dont display the header
      if (fModelConfiguration != null && !fModelConfiguration.isShowHeaderConfiguration()) {
        setTableHeader(null);
      }
    }
  }

  /**
   * Forces the table to repaint itself and to update itself according to the {@link ITableModel}
   */
  public void refresh() {
    ITableModel model = getModel();
    // Models that are not AbstractTableModel are not refreshed.
    if (model instanceof AbstractTableModel) {
      ((AbstractTableModel) model).fireTableDataChanged();
    }
  }

  /**
   * Updates the columns with their initial width.
   *
   * @param forceUpdate
   */
  private void updateColumnWidths(boolean forceUpdate) {
    ULCTableColumnModel columnModel = this.getColumnModel();
    int columnCount = columnModel.getColumnCount();

    if (forceUpdate || (fLastColumnCount != columnCount)) {
      // update Widths only if needed...
      for (int i = 0; i < columnCount; i++) {
        // set the preferred size
        if (fModelConfiguration != null) {
          // The column's model index is used as the configuration index. Columns without a configured width
          // keep their current width.
          Integer columnWidth = fModelConfiguration.getColumnModelConfigurationProps(columnModel.getColumn(i).getModelIndex()).getWidthConfiguration();
          if (columnWidth != null) {
            columnModel.getColumn(i).setPreferredWidth(columnWidth);
          }
        }
      }
    }
  }

  /**
   * Method to update the cell renderers, cell editors and header renderers of the table
   *
   * @param model
   */
  private void updateCellComponents(ITableModel model) {
    assert model != null : "Parameter model must not be null";

    // Only columns without a cell renderer are processed, so renderer, editor and header renderer
    // are installed once per column object. In the visual editor nothing is installed.
    for (int viewColumnIndex = 0; viewColumnIndex < getColumnModel().getColumnCount(); viewColumnIndex++) {
      ULCTableColumn column = getColumnModel().getColumn(viewColumnIndex);
      if (column.getCellRenderer() == null && !RichDialogUtil.isRunningInVisualEditor()) {
        ITableCellRenderer tableCellRenderer = createCellRenderer(model, viewColumnIndex);
        if (tableCellRenderer != null) {
          getColumnModel().getColumn(viewColumnIndex).setCellRenderer(tableCellRenderer);
        }
        ITableCellEditor tableCellEditor = createCellEditor(viewColumnIndex);
        if (tableCellEditor != null) {
          getColumnModel().getColumn(viewColumnIndex).setCellEditor(tableCellEditor);
        }
        // Install the default header renderer if none is set.
        ITableCellRenderer headerRenderer = createHeaderRenderer(viewColumnIndex);
        if (headerRenderer != null) {
          column.setHeaderRenderer(headerRenderer);
        }
      }
    }

    // Sets the default values for the cell editability if the model also provides this
    // information.
    if (getModel() instanceof IvyAbstractTableModel) {
      IvyAbstractTableModel tableModel = (IvyAbstractTableModel) getModel();
      tableModel.computeColumnEditability();
    }

    // Style is reapplied after renderers change so the new renderers get it.
    fImpl.reapplyStyle();
    // the renderer might have tool tips. The client has to know that there might have changed.
    invokeUI("clearToolTipCache");
  }

  private ITableCellRenderer createHeaderRenderer(int viewColumnIndex) {
    if (viewColumnIndex < 0 && viewColumnIndex >= getColumnModel().getColumnCount()) {
      throw new IllegalArgumentException("Parameter columnIndex is out of range [0.."
        + getColumnModel().getColumnCount() + ") but was " + viewColumnIndex + ".");
    }
    // Header renderers are cached by model index and created once. A later view of the same model
    // column reuses the cached renderer. Header alignment is applied only when the renderer is
    // created, and only if it is a ULCLabel.
    ITableCellRenderer classificationRenderer = fHeaderCellRenderers.get(convertColumnIndexToModel(viewColumnIndex));
    if (classificationRenderer == null) {
      // Header styles take precedence. Without them, the column's existing header renderer is
      // kept, or a default one is created if there is none.
      if (TableComponentStyleUtils.hasHeaderStyles(this)) {
        classificationRenderer = new TableHeaderCellRenderer();
      } else {
        classificationRenderer = getColumnModel().getColumn(viewColumnIndex).getHeaderRenderer();
        if (classificationRenderer == null) {
          classificationRenderer = new DefaultIvyTableHeaderCellRenderer();
        }
      }
      if (classificationRenderer instanceof ULCLabel) {
        setColumnHeaderAlignment(viewColumnIndex, (ULCLabel)classificationRenderer);
      }
      fHeaderCellRenderers.put(convertColumnIndexToModel(viewColumnIndex), classificationRenderer);
    }
    return classificationRenderer;
  }

  private void setColumnHeaderAlignment(int viewColumnIndex, ULCLabel headerRenderer) {
    if (fModelConfiguration != null) {
      // The configuration is indexed by model column, so the view index is converted first.
      ModelConfigurationProps config = fModelConfiguration.getColumnModelConfigurationProps(convertColumnIndexToModel(viewColumnIndex));
      String headerAlignment = config.getHeaderAlignment();
      // A default alignment leaves the renderer's own alignment untouched.
      if (!ModelConfigurationProps.HeaderAlignment.isDefault(headerAlignment)) {
        headerRenderer.setHorizontalAlignment(ModelConfigurationProps.HeaderAlignment.getSwingConstant(headerAlignment));
      }
    }
  }

  /**
   * Create a cell editor for the given column.
   * @param viewColumnIndex index of the column int the view (not the model!)
   * @return the cell editor for the column, null if the editor is the default one.
   */
  private ITableCellEditor createCellEditor(int viewColumnIndex) {
    if (viewColumnIndex < 0 && viewColumnIndex >= getColumnModel().getColumnCount()) {
      throw new IllegalArgumentException("Parameter columnIndex is out of range [0.."
        + getColumnModel().getColumnCount() + ") but was " + viewColumnIndex + ".");
    }
    if (fModelConfiguration != null) {
      ModelConfigurationProps columnModelConfigurationProps;

      columnModelConfigurationProps = fModelConfiguration.getColumnModelConfigurationProps(convertColumnIndexToModel(viewColumnIndex));
      String cellEditorName = columnModelConfigurationProps.getCellWidget();
      // A null or whitespace-only cell widget name means the default editor, so null is returned.
      if (cellEditorName != null && cellEditorName.trim().length() > 0) {
        ITableCellEditor tableCellEditor = RendererUtils.getTableCellEditor(this, cellEditorName, convertColumnIndexToModel(viewColumnIndex), getProject(), fModelConfiguration, getRowCount(), getColumnCount());
        assert tableCellEditor != null : "Local variable tableCellEditor must not be null.";
        return tableCellEditor;
      }
    }
    return null;
  }

  /**
   * Gets the project for the current visual editor.
   */
  private IIvyProject getProject() {
    try {
      // A missing project becomes an IllegalStateException. A PersistencyException is wrapped
      // unchecked so rendering callers do not need to declare it.
      IIvyProject project = RichDialogMetaData.getProject();
      if (project == null) {
        throw new IllegalStateException("There is no project available");
      }
      return project;
    } catch (PersistencyException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Create a cell renderer for the given column.
   * @param model used to create the cell renderer
   * @param viewColumnIndex index of the column to create the renderer for
   * @return the cell renderer
   */
  private ITableCellRenderer createCellRenderer(ITableModel model, int viewColumnIndex) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter model must not be null");
    }
    if (viewColumnIndex < 0 && viewColumnIndex >= getColumnModel().getColumnCount()) {
      throw new IllegalArgumentException("Parameter columnIndex is out of range [0.."
        + getColumnModel().getColumnCount() + ") but was " + viewColumnIndex + ".");
    }

    ITableCellRenderer ret = null;
    ULCTableColumn column = getColumnModel().getColumn(viewColumnIndex);
    if (fModelConfiguration != null) {
      ModelConfigurationProps columnModelConfigurationProps = fModelConfiguration.getColumnModelConfigurationProps(convertColumnIndexToModel(viewColumnIndex));
      String cellRendererName = columnModelConfigurationProps.getCellWidget();
      if (cellRendererName != null && cellRendererName.trim().length() > 0) {
        ret = RendererUtils.getTableCellRenderer(this, cellRendererName, convertColumnIndexToModel(viewColumnIndex), getProject(), fModelConfiguration, getRowCount(), getColumnCount());
      }
    }
    // When no cell widget renderer is configured, Boolean columns get a wrapped BooleanRenderer.
    // The column class is taken from the column's model index.
    if (ret == null) {
      if (Boolean.class == model.getColumnClass(column.getModelIndex())) {
      	ret = new RTableRendererWrapper(new BooleanRenderer(), convertColumnIndexToModel(viewColumnIndex), getProject(), fModelConfiguration, getRowCount(), getColumnCount());
      } else {
      	ret = new TableCellRenderer(convertColumnIndexToModel(viewColumnIndex), getProject(), fModelConfiguration, getRowCount(), getColumnCount());
      }
    }
    return ret;
  }

  /**
   * @return the ivy list associated with this if the model is a ListTableModel.
   */
  public List<?> getListData() {
    return fUserListData;
  }

  /**
   * Sets the whole model configuration from a string configuration.
   * @param configuration -> string configuration. Must not be null.
   */
  public void setModelConfiguration(String configuration) {
    // The configuration is only stored here. Columns, widths and renderers follow it on the next
    // setListData, setRecordsetData or setModel.
    fModelConfiguration = new ModelConfigurationProps(configuration);
  }

  /**
   * Gets the complete model configuration as a string
   * @return -> string configuration. Can be null.
   */
  public String getModelConfiguration() {
    if (fModelConfiguration != null) {
      return fModelConfiguration.toString();
    }
    return null;
  }

  /**
   * @return the selected row as a record, or null if the selection is empty or a ListTableModel is used
   */
  public Record getSelectedRecord() {
    int selectedRow = this.getSelectedRow();
    // getSelectedRow returns a view index, which is range-checked against the model row count and
    // then converted to a model index. For example, with three rows sorted in reverse, view row 0
    // is model row 2.
    if (testIndex(selectedRow)) {
      selectedRow = transformToRealRow(selectedRow);
      ITableModel tblModel = this.getModel();
      if (selectedRow >= 0 && tblModel instanceof RecordsetTableModel) {
        return ((RecordsetTableModel) tblModel).getRecordset().getAt(selectedRow);
      }
    }
    return null;
  }

  /**
   * If the table uses a {@link RecordsetTableModel} this method returns
   * the selected {@link Record}s as a {@link List} of {@link Record}s
   *
   * @return the selected records as a List, empty if nothing is selected or no RecordsetTableModel is used
   */
  public List<Record> getSelectedRecords() {
    int[] selectedIndices = this.getSelectedRows();
    // The list is always returned. It stays empty when the model is not a RecordsetTableModel.
    List<Record> selectedRecords = List.create(Record.class, selectedIndices.length);

    ITableModel tblModel = this.getModel();
    if (tblModel instanceof RecordsetTableModel) {
      for (int index : selectedIndices) {
        if (testIndex(index)) {
          index = transformToRealRow(index);
          selectedRecords.add(((RecordsetTableModel) tblModel).getRecordset().getAt(index));
        }
      }
      return selectedRecords;
    }
    return selectedRecords;
  }

  /**
   * Allows to select by programmatically the given record from the entire Recordset.
   * With multi-select, any previous selection is removed.
   * Mapping (view / model) is handled.
   * @param record record to be selected
   */
  public void setSelectedRecord(Record record) {
    ITableModel model = getModel();
    if (model instanceof RecordsetTableModel) {
      RecordsetTableModel recordSetModel = (RecordsetTableModel) model;
      Recordset recordset = recordSetModel.getRecordset();
      if (record != null && recordset != null) {
        // indexOf returns -1 for an unknown record, which fails testIndex and clears the
        // selection.
        int selectedRow = recordset.indexOf(record);
        if (testIndex(selectedRow)) {
          // The model index is converted to a view index before selecting.
          selectedRow = transformToMappedRow(selectedRow);
          setRowSelectionInterval(selectedRow, selectedRow);
        } else {
          this.clearSelection();
        }
      } else {
        this.clearSelection();
      }
    } else {
      warnWrongModel();
    }
  }

  private void warnWrongModel() {
    ITableModel model;
    model = getModel();
    if ( !(model instanceof RecordsetTableModel)) {
      MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn("The current model is not based on Recordsets, so you can not call Recordset based methods.");
    } else {
      MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).warn("The current model is not based on a List, so you can not call List based methods.");
    }
  }

  /**
   * Tests whether the index is in a valid range reffering to the model, which is used by the table at all.
   * If the table is empty the method returns false.
   * @param index index applied to the table.
   * @return true if the index is valid, false otherwise (also if the table is empty).
   */
  private boolean testIndex(int index) {
    // The valid range is 0 to rowCount - 1, so an empty model accepts no index.
    ITableModel model = getModel();
    assert (model != null) : "model must not be null";
    if (index >= 0 && index < model.getRowCount()) {
      return true;
    }
    return false;
  }

  /**
   * for {@link RecordsetTableModel}
   * Allows to select programmatically the given records from the entire Recordset.
   * Any previous selection is removed.
   * @param records records who should be selected
   */
  public void setSelectedRecords(List<Record> records) {
    ITableModel model = getModel();
    if (model instanceof RecordsetTableModel) {
      Recordset recordset = ((RecordsetTableModel) model).getRecordset();
      if (records != null && records.size() > 0 && recordset != null) {
        // The previous selection is cleared first. Records not found in the recordset are skipped.
        // A null or empty list only clears the selection.
        this.clearSelection();
        for (Record record : records) {
          int selectedIndex = recordset.indexOf(record);
          if (testIndex(selectedIndex)) {
            selectedIndex = transformToMappedRow(selectedIndex);
            this.addRowSelectionInterval(selectedIndex, selectedIndex);
          }
        }
      } else {
        this.clearSelection();
      }
    } else {
      warnWrongModel();
    }
  }

  /**
   * @return the selected list entry as an Object of list.getMemberType().getClazz()
   */
  public Object getSelectedListEntry() {
    int selectedRow = this.getSelectedRow();
    if (testIndex(selectedRow)) {
      selectedRow = transformToRealRow(selectedRow);
      ITableModel tblModel = this.getModel();
      if (selectedRow >= 0 && tblModel instanceof ListTableModel) {
        return ((ListTableModel) tblModel).getList().get(selectedRow);
      }
    }
    return null;
  }

  /**
   * Converts a view row to a model row. Without a sorter both are the same.
   */
  private int transformToRealRow(int index) {
    TableRowSorter rowSorter = getRowSorter();
    if (rowSorter != null) {
      return rowSorter.convertRowIndexToModel(index);
    }
    return index;
  }

  /**
   * Converts a model row to a view row. Without a sorter both are the same.
   */
  private int transformToMappedRow(int index) {
    TableRowSorter rowSorter = getRowSorter();
    if (rowSorter != null) {
      return rowSorter.convertRowIndexToView(index);
    }
    return index;
  }

  /**
   * Returns the selected list entries as a List<type of selection> if the table uses the {@link ListTableModel}
   * If the table is not bound to an Ivy list, but list data with a member type was set,
   * an empty list with the member type will be provided. Otherewise an empty list will be
   * created.
   * @return a new Ivy list instance, does not influence your data list
   */
  public List<?> getSelectedListEntries() {
    int[] selectedIndices = this.getSelectedRows();
    List<Object> selectedEntries;

    ITableModel tblModel = this.getModel();
    if (tblModel instanceof ListTableModel) {
      // Load the type description, which is the member type of the list used in a management list.
      selectedEntries = (List) List.create(((ListTableModel) tblModel).getList().getMemberType(), selectedIndices.length);
      for (int index : selectedIndices) {
        if (testIndex(index)) {
          index = transformToRealRow(index);
          ((List) selectedEntries).add(((ListTableModel) tblModel).getList().get(index));
        }
      }

      return selectedEntries;
    }
    // empty list was set, but getListData returns the empty typed list
    if (fUserListData != null) {
      return List.create(fUserListData.getMemberType());
    }
    // no template available, return empty array list without type description
    return List.create();
  }

  /**
   * Allows to select by programmatically the given list entry from the entire List.
   * With multi-select, any previous selection is removed.
   * @param entry entry to be selected
   */
  public void setSelectedListEntry(Object entry) {
    ITableModel model = getModel();
    if (model instanceof ListTableModel) {
      ListTableModel listModel = (ListTableModel) model;
      java.util.List<?> list = listModel.getList();
      if (entry != null && list != null) {
        int selectedRow = list.indexOf(entry);
        if (testIndex(selectedRow)) {
          selectedRow = transformToMappedRow(selectedRow);
          setRowSelectionInterval(selectedRow, selectedRow);
        } else {
          this.clearSelection();
        }
      } else {
        this.clearSelection();
      }
    } else {
      warnWrongModel();
    }
  }

  /**
   * Allows to select programmatically the given list entries from the entire List.
   * With multi-select, any previous selection is removed.
   * @param entries entries to be selected
   */
  public void setSelectedListEntries(List<?> entries) {
    ITableModel model = getModel();
    if (model instanceof ListTableModel) {
      ListTableModel listModel = (ListTableModel) model;
      java.util.List<?> list = listModel.getList();

      // A null or empty entries list only clears the selection. Entries not found in the list are
      // skipped.
      if (entries != null && entries.size() > 0 && list != null) {
        this.clearSelection();
        for (Object entry : entries) {
          int selectedIndex = list.indexOf(entry);
          if (testIndex(selectedIndex)) {
            selectedIndex = transformToMappedRow(selectedIndex);
              this.addRowSelectionInterval(selectedIndex, selectedIndex);
            }
          }
      } else {
        this.clearSelection();
      }
    } else {
      warnWrongModel();
    }
  }

  public void removeNotify() {
    // I free the obsolete resources
    ITableModel tblModel = this.getModel();
    // The listener of the current model is unregistered when the table is removed.
    if (tblModel instanceof ListTableModel) {
      ((ListTableModel) tblModel).unregisterListener();
    } else if (tblModel instanceof RecordsetTableModel) {
      ((RecordsetTableModel) tblModel).unregisterListener();
    }
  }

  @Override
  public String getStyle() {
    return fImpl.getStyle();
  }

  /**
   * The style argument is macro expanded by the MacroExpandAspect before it is applied.
   */
  public void setStyle(String style) {
    fImpl.setStyle(style);
  }

  @Override
  public String getStyleProperties() {
    return fImpl.getStyleProperties();
  }

  public void setStyleProperties(String styleProperties) {
    fImpl.setStyleProperties(styleProperties);
  }

  public void setupLayoutStyle() {
    fImpl.setupLayoutStyle();
  }

  @Override
  public void setupStyle() {
    fImpl.setupStyle();
  }

  private void updateValueChangeListener(ITableModel newModel) {
    ITableModel oldModel = getModel();
    // ObjectUtils.equals is null-safe. Setting the same model instance again does not register the
    // listener a second time. This runs before setModel, so getModel still returns the old model.
    if (!ObjectUtils.equals(oldModel, newModel)) {
      if (oldModel != null) {
        oldModel.removeTableModelListener(fValueChangeTableModelListener);
      }
      if (newModel != null) {
        newModel.addTableModelListener(fValueChangeTableModelListener);
      }
    }
  }

  /**
   * We want to make sure that our listener which implements the sort behavior is before all other
   * listeners (e.g. cell editors). Otherwise we might have unexpected behavior, because the row
   * returned by the editor wouldn't match the row on which the editor was shown, because the
   * ordering of the table changed before the editor (which may change focus) was hidden/committed.
   */
  private void updateListenerOrder() {
    // The cast assumes the model is an AbstractTableModel. Each listener that is not the
    // RTableRowSorter is removed and added again, which moves it to the end of the model's
    // listener list. The sorter then stays ahead of cell editors and the value-change listener in
    // that list.
    AbstractTableModel model = (AbstractTableModel) getModel();
    ITableModelListener[] tableModelListeners = model.getTableModelListeners();
    java.util.List<ITableModelListener> tableModelListenersToMove = new ArrayList<ITableModelListener>(tableModelListeners.length);
    for (ITableModelListener listener : tableModelListeners) {
      if (!(listener instanceof RTableRowSorter)) {
        tableModelListenersToMove.add(listener);
      }
    }
    for (ITableModelListener listener : tableModelListenersToMove) {
      model.removeTableModelListener(listener);
    }
    for (ITableModelListener listener : tableModelListenersToMove) {
      model.addTableModelListener(listener);
    }
  }

  private void createColumns() {
    ITableModel model = getModel();
    // Default columns are used when the model is not an IvyAbstractTableModel, when no column
    // configuration exists, or when running outside a rich dialog process.
    boolean noIvyModelExists = (model == null) || ( ! (model instanceof IvyAbstractTableModel));
    boolean noColumsSpecified = (fModelConfiguration == null) || fModelConfiguration.getColumnModelConfigurationPropsList().size() <= 0;
    boolean isRunningInVeBackgroundProcess = ! RichDialogMetaData.isRunningInRichDialogProcess();
    // For the visual editor we have to create a DefaultTableModel
    // which creates the columns automatically.
    if (noIvyModelExists || noColumsSpecified || isRunningInVeBackgroundProcess) {
      createDefaultColumnsFromModel();
      // Resetting the visibility forces the next configured pass to rebuild the columns.
      fColumnVisibility = null;
    } else {
      // if changed by the 'condition' expression, the default method
      // to create colums cannot be used, because it does not support this feature.
      java.util.List<Boolean> columnVisibility = new ArrayList<Boolean>();
      java.util.List<String> columnHeaderText = new ArrayList<String>();
      if (fModelConfiguration != null) {
        java.util.List<ModelConfigurationProps> columnModelConfigurationPropsList = fModelConfiguration.getColumnModelConfigurationPropsList();
        // verify visibility:
        for (int columnIndex = 0; columnIndex < columnModelConfigurationPropsList.size(); columnIndex++) {
          boolean visibility = true;
          ModelConfigurationProps modelConfigurationProps = columnModelConfigurationPropsList.get(columnIndex);
          String conditionConfiguration = modelConfigurationProps.getConditionConfiguration();
          if (conditionConfiguration != null && conditionConfiguration.trim().length() > 0) {
            try {
              // A condition that yields anything other than a Boolean leaves the column visible. A
              // script error is reported and the column also stays visible.
              Object result = RichComponentUtil.executeIvyScriptWithDatabindingContext(getComponentAPI(), conditionConfiguration);
              if (result instanceof Boolean) {
                visibility = (Boolean) result;
              }
            } catch (IvyScriptException ex) {
              WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate the column visibility [" + columnIndex + "]", ex);
              ExceptionHelper.handleException((com.solvozo.base.application.ULCComponent) this, "Table rendering error", exception);
            }
          }
          columnVisibility.add(visibility);
        }
        // the header texts are taken from the model by the model column index
        for (int columnIndex = 0; columnIndex < columnModelConfigurationPropsList.size(); columnIndex++) {
          // One header text is read per configured column, by model index. This expects the model
          // to have at least as many columns as the configuration lists.
          columnHeaderText.add(getModel().getColumnName(columnIndex));
        }
      }

      // update the visibility colum, if different than current
      if ( !ListUtils.isEqualList(fColumnVisibility, columnVisibility)) {
        // first remove all old columns
        while (getColumnModel().getColumnCount() > 0) {
          // Every existing column is removed, including any renderer and editor installed on it.
          // The new ULCTableColumn objects therefore get fresh components in updateCellComponents.
          getColumnModel().removeColumn(getColumnModel().getColumn(0));
        }

        // add new columns according to visibility
        for (int i = 0; i < columnVisibility.size(); i++) {
          if (columnVisibility.get(i)) {
            ULCTableColumn newColumn = new ULCTableColumn(i);
            this.addColumn(newColumn);
          }
        }
        fColumnVisibility = columnVisibility;
      }

      // update headers
      if ( !ListUtils.isEqualList(fColumnHeaderText, columnHeaderText)) {
        for (int i = 0; i < getColumnCount(); i++) {
          ULCTableColumn column = getColumnModel().getColumn(i);
          // Header text is looked up by the column's model index, not its view index, because
          // hidden columns shift the view positions.
          column.setHeaderValue(columnHeaderText.get(column.getModelIndex()));
        }
        fColumnHeaderText = columnHeaderText;
        ULCTableHeader tableHeader = getTableHeader();
        if (tableHeader != null) {
          tableHeader.repaint();
        }
      }
    }
  }

  public boolean computeEnablement(boolean enabled) {
    return fRDataWidgetImpl.computeEnablement(enabled);
  }

  @Override
  public void setEnabled(boolean userSetEnablement) {
    // The user's value is combined with the data widget's computed enablement.
    boolean enabledComputed = computeEnablement(userSetEnablement);
    super.setEnabled(enabledComputed);
  }

  @Override
  public IRichComponentAPI getRichComponentAPI() {
    return fImpl;
  }

  /**
   * Switches the table dynamic sorting on or off. By default, the table is sortable.
   *
   * @param sortable Indicating if the table should be sortable or not.
   */
  public void setSortable(boolean sortable) {
    fSortable = sortable;
  }

  /**
   * Get if the table is currently sortable.
   *
   * @return True if the table is sortable.
   */
  public boolean isSortable() {
    return fSortable;
  }

  /**
   * Method to get the tool tip for a rendered cell.
   *
   * @param column
   *          The column of the cell in view coordinates.
   * @param row
   *          The row of the cell in view coordinates.
   */
  public void toolTipRequest(Integer column, Integer row) {
    ITableModel model = getModel();
    String toolTipText = null;
    // The widget stays pushed while model scripts run for the tool tip, and is always popped in
    // finally.
    RichDialogMetaData.pushWidget(this);
    try {
      if (model instanceof IvyAbstractTableModel) {
        IvyAbstractTableModel ivyModel = (IvyAbstractTableModel) model;

        // Check if the cell is in range.
        if (row < model.getRowCount() && row >= 0 && column < getColumnModel().getColumnCount() && column >= 0) {
          int realRow = row;
          int realColumn = column;

          if (getRowSorter() != null) {
            realRow = getRowSorter().convertRowIndexToModel(row);
          }

          ULCTableColumn ulcColumn = getColumnModel().getColumn(column);
          realColumn = ulcColumn.getModelIndex();
          ITableCellEditor cellEditor = getColumnModel().getColumn(column).getCellEditor();
          ICellWidgetTranslator translator = getTranslatorFromCellEditor(cellEditor);
          // Get the object with toolString and value
          Object cellValue = ivyModel.getRawValueAt(realRow, realColumn, ivyModel.getIvyScriptClassRepository());

          // A translator tool tip takes precedence. Otherwise the model supplies one.
          if (cellValue != null && translator != null) {
            toolTipText = translator.getToolTipForKey(cellValue);
          }

          if (toolTipText == null) {
            // Ask the model for a tool tip for the given cell.
            toolTipText = ivyModel.getToolTipAt(realRow, realColumn);
          }
        }
      }
    } finally {
      RichDialogMetaData.popWidget();
    }

    // A response is always sent, even with null text, so every client request gets an answer.
    invokeUI("toolTipResponse", new String[] { toolTipText });
  }

  /**
   * Returns the ICellWidgetTranslator wrapped by a {@link RTableEditorWrapper} instance
   * if the wrapped editor is a translator, otherwise null.
   * @param cellEditor
   */
  private ICellWidgetTranslator getTranslatorFromCellEditor(ITableCellEditor cellEditor) {
    if (cellEditor instanceof RTableEditorWrapper) {
      RTableEditorWrapper wrapper = (RTableEditorWrapper) cellEditor;
      if (wrapper.getWrappedEditor() instanceof ICellWidgetTranslator) {
        return ((ICellWidgetTranslator) wrapper.getWrappedEditor());
      }
    }
    return null;
  }

  /**
   * Adds an IValueChangedListener.
   *
   * @see IValueChangedEvent
   * @see IValueChangedListener
   * @see #removeValueChangedListener
   *
   * @param listener
   *          the IValueChangedListener to add, must not be null
   */
  public void addValueChangedListener(IValueChangedListener listener) {
    addListener(UlcEventCategories.VALUE_CHANGED_EVENT_CATEGORY, listener);
  }

  /**
   * Removes an IValueChangedListener.
   *
   * @see IValueChangedEvent
   * @see IValueChangedListener
   * @see #addValueChangedListener
   *
   * @param listener
   *          the IValueChangedListener to remove.
   */
  public void removeValueChangedListener(IValueChangedListener listener) {
    removeListener(UlcEventCategories.VALUE_CHANGED_EVENT_CATEGORY, listener);
  }

  /**
   * Answer if any editor shown in a row of this column has a translator.
   * @param column
   * @param row
   * @return
   */
  @Override
  public boolean hasTranslator(int column, int row) {
    // The column parameter is a model index. A hidden column converts to -1 and yields false.
    int viewColumn = convertColumnIndexToView(column);
    if (viewColumn >= 0 && getColumnModel().getColumnCount() > viewColumn) {
      ITableCellEditor cellEditor = getColumnModel().getColumn(viewColumn).getCellEditor();
      if (cellEditor instanceof RTableEditorWrapper) {
        if (((RTableEditorWrapper) cellEditor).getWrappedEditor() instanceof ICellWidgetTranslator) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public Object translateUlcToCellObject(int column, int row, Object selectedString) {
    int viewColumn = convertColumnIndexToView(column);
    if (viewColumn >= 0 && getColumnModel().getColumnCount() > viewColumn) {
      ITableCellEditor cellEditor = getColumnModel().getColumn(viewColumn).getCellEditor();
      if (cellEditor instanceof RTableEditorWrapper) {
        if (((RTableEditorWrapper) cellEditor).getWrappedEditor() instanceof ICellWidgetTranslator) {
          return ((ICellWidgetTranslator) ((RTableEditorWrapper) cellEditor).getWrappedEditor()).
              translateUlcToCellObject(selectedString);
        }
      }
    }
    // Without a translating editor the value is passed through unchanged.
    return selectedString;
  }

  @Override
  public Object translateCellToUlcObject(int column, int row, Object selectedObject) {
    int viewColumn = convertColumnIndexToView(column);
    if (viewColumn >= 0 && getColumnModel().getColumnCount() > viewColumn) {
      ITableCellEditor cellEditor = getColumnModel().getColumn(viewColumn).getCellEditor();
      if (cellEditor instanceof RTableEditorWrapper) {
        if (((RTableEditorWrapper) cellEditor).getWrappedEditor() instanceof ICellWidgetTranslator) {
          return ((ICellWidgetTranslator) ((RTableEditorWrapper) cellEditor).getWrappedEditor()).
              translateCellToUlcObject(selectedObject);
        }
      }
    }
    return selectedObject;
  }

  /**
   * Pushes the current widget onto the stack while the cell editor components are requested.
   */
  @Override
  protected void requestCellEditorComponents(int[] range, int[] columns) {
    // Pushing the widget lets editor scripts resolve this table. popWidget runs even if the
    // request fails.
    RichDialogMetaData.pushWidget(this);
    try {
      super.requestCellEditorComponents(range, columns);
    } finally {
      RichDialogMetaData.popWidget();
    }
  }

  /**
   * Pushes the current widget onto the stack while the cell renderer components are requested.
   */
  @Override
  protected void requestCellRendererComponents(int[] range, int[] columns) {
    RichDialogMetaData.pushWidget(this);
    try {
      super.requestCellRendererComponents(range, columns);
    } finally {
      RichDialogMetaData.popWidget();
    }
  }

  /**
   * Pushes the current widget onto the stack while the header renderer components are requested.
   */
  @Override
  protected void requestHeaderRendererComponents(int[] columns) {
    RichDialogMetaData.pushWidget(this);
    try {
      super.requestHeaderRendererComponents(columns);
    } finally {
      RichDialogMetaData.popWidget();
    }
  }

  /**
   * Data widget configuration.
   */
  private class InternalDataWidget implements IDataWidget<ITableModel> {
    /**
     * Default model for this instance.
     */
    private DefaultTableModel emptyModel;

    @Override
    public ModelConfigurationProps getModelConfigurationObject() {
      return fModelConfiguration;
    }

    @Override
    public void setModelToULCComponent(ITableModel model) {
      updateValueChangeListener(model);
      // The auto-created row sorter is replaced below by an RTableRowSorter when the table is
      // sortable. The model must be set first because the sorter is built on it, and the listener
      // order can only be fixed once the sorter has registered with the model.
      RTable.this.setAutoCreateRowSorter(RTable.this.isSortable());

      if (RTable.this.isSortable() && model != null) {
        RTable.this.setModel(model);
        try {
          IIvyScriptClassRepository classRepository = RichDialogMetaData.getProject().getIvyScriptEngine().getClassRepository();
          RTableRowSorter tableRowSorter = new RTableRowSorter(classRepository, model);
          RTable.this.setRowSorter(tableRowSorter);
          updateListenerOrder();
        } catch (PersistencyException ex) {
          PACKAGE_LOGGER.error(ex);
          TableRowSorter tableRowSorter = new TableRowSorter(model);
          RTable.this.setRowSorter(tableRowSorter);
        }

      } else {
        // The sorter is removed before the model is set, so the new model never runs through a
        // stale sorter.
        RTable.this.setRowSorter(null);
        RTable.this.setModel(model);
      }
    }

    @Override
    public void setModelInternal(ITableModel model, boolean forceUpdate) {
      // Order matters: the model is set first, then widths are applied to the new columns, then
      // renderers and editors are installed on them.
      fRDataWidgetImpl.setModelInternal(model);
      updateColumnWidths(forceUpdate);
      updateCellComponents(getModel());
    }

    @Override
    public ITableModel createDefaultModel(String emptyString) {
      // The default model is created on the first call and cached for this table. Later calls
      // return the same instance and ignore emptyString. Outside the visual editor it is a
      // non-editable table with one row and one column that shows emptyString. In the visual
      // editor it is a 4x4 sample grid with columns A to D.
      if (emptyModel == null) {
        if (!RichDialogUtil.isRunningInVisualEditor()) {
          emptyModel = new DefaultTableModel(new Object[][] { { emptyString } },
              new String[] { "" }) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
              return false;
            }
          };
        } else {
          emptyModel = new DefaultTableModel(new Object[][] { { "0x0", "0x1", "0x2", "0x3" },
              { "1x0", "1x1", "1x2", "1x3" }, { "2x0", "2x1", "2x2", "2x3" },
              { "3x0", "3x1", "3x2", "3x3" } }, new String[] { "A", "B", "C", "D" });
        }
      }
      return emptyModel;
    }

    /**
     * Set the enabled state of this data widget element.
     */
    @Override
    public void setEnabled(boolean userSetEnablement) {
      RTable.this.setEnabled(userSetEnablement);
    }

  }
}
