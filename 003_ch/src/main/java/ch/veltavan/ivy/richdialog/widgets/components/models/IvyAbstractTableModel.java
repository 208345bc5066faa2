/*
 * Adapts a rich-dialog table to the base AbstractTableModel, taking headers, editability and
 * column types from per-column configuration and Ivy script adapters. A column name comes from a
 * header script when automatic headers are off, or else from the column's field text. Failing that
 * it falls back to the subclass default and then to the superclass name, and every result is
 * macro-expanded. Editability is cached per column by computeColumnEditability, which must run
 * before isCellEditable can return anything but false. Row-based scripts are deferred and
 * evaluated per cell with the row entry, the raw value and the panel process data. Subclasses
 * supply raw values, row entries, tooltips and default names.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.MacroExpandAspect;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IvyActionCellEditor;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.RTableEditorWrapper;
import ch.veltavan.ivy.richdialog.widgets.internal.RichComponentUtil;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Time;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import com.solvozo.base.application.table.AbstractTableModel;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ULCTableColumn;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.ListUtils;

/**
 * Provides a base implementation for the defined Ivy table model interfaces.
 */
public abstract class IvyAbstractTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 1L;
  private ModelConfigurationProps fModelConfiguration;
  private IRichComponent fRichComponent;
  /**
   * Adapter arrays are indexed by model column; the editable array is read at each column index up
   * to getColumnCount, so it must be at least that long.
   */
  private IIvyScriptModelAdapter[] fModelColumnAdapters;
  private IIvyScriptModelAdapter[] fIconAdapters;
  private IIvyScriptModelAdapter[] fToolTipAdapters;
  /**
   * Empty until computeColumnEditability adds entries; it also stays empty when there is no model
   * configuration, so every cell then reports non-editable.
   */
  private List<CellEditability> fColumnEditability = new ArrayList<CellEditability>();
  private IIvyScriptModelAdapter[] fEditableAdapters;
  private IIvyScriptClassRepository fIvyScriptClassRepository;

  public IvyAbstractTableModel(IIvyScriptClassRepository ivyScriptClassRepository,
      ModelConfigurationProps modelConfiguration, IRichComponent richComponent,
      IIvyScriptModelAdapter[] valueAdapters, IIvyScriptModelAdapter[] iconAdapters,
      IIvyScriptModelAdapter[] toolTipAdapters, IIvyScriptModelAdapter[] editableAdapter) {
    fIvyScriptClassRepository = ivyScriptClassRepository;
    fModelConfiguration = modelConfiguration;
    fRichComponent = richComponent;
    fModelColumnAdapters = valueAdapters;
    fIconAdapters = iconAdapters;
    fToolTipAdapters = toolTipAdapters;
    fEditableAdapters = editableAdapter;
  }

  public IIvyScriptClassRepository getIvyScriptClassRepository() {
    // Returns the thread-local repository obtained from the stored one on each call, not the
    // stored instance itself.
    return fIvyScriptClassRepository.getThreadLocalClassRepository();
  }

  public ModelConfigurationProps getModelConfiguration() {
    return fModelConfiguration;
  }

  public IRichComponent getRichComponent() {
    return fRichComponent;
  }

  @Override
  public String getColumnName(int columnIndex) {
    String name = null;
    // Without a configuration the else branch runs, and getColumnNameFromHeader then falls through
    // to createDefaultColumnName because the field text stays null.
    if (fModelConfiguration != null && !fModelConfiguration.isAutoHeaderConfiguration()) {
      name = getHeaderNameFromUser(columnIndex);
    }
    else {
      name = getColumnNameFromHeader(columnIndex);
    }
    // Null arrives here when the header script throws or returns a non-String, or when the
    // subclass default is null.
    if (name == null) {
      name = super.getColumnName(columnIndex);
    }
    return MacroExpandAspect.aspectOf().macroExpand(name);
  }

  private String getHeaderNameFromUser(int columnIndex) {
    String name = null;
    if (fModelConfiguration != null) {
      String nameInstruction = fModelConfiguration.getColumnModelConfigurationProps(
          columnIndex).getHeaderConfiguration();
      if (nameInstruction != null) {
        try {
          Object result =
              RichComponentUtil.executeIvyScriptWithDatabindingContext(fRichComponent.getRichComponentAPI(),
                  nameInstruction);
          // Non-String results such as numbers are ignored, leaving null so getColumnName falls
          // back to another name source.
          if (result instanceof String) {
            name = (String) result;
          }
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception =
              new WidgetRenderingException("Could not evaluate the column header [" + columnIndex + "]", ex);
          // The error is reported through ExceptionHelper instead of being thrown, so rendering
          // continues with a fallback name.
          ExceptionHelper.handleException(fRichComponent, "Table rendering error", exception);
        }
      }
    }
    return name;
  }

  private String getColumnNameFromHeader(int columnIndex) {
    String fieldText = null;
    if (fModelConfiguration != null) {
      fieldText = fModelConfiguration.getColumnModelConfigurationProps(columnIndex).getFieldConfiguration();
    }
    String name;
    // Only an empty string counts as absent; unlike getSortableValueAt there is no trim, so a
    // whitespace-only field text is used as the name.
    if (fieldText != null && fieldText.length() > 0) {
      name = fieldText;
    }
    else {
      name = createDefaultColumnName(columnIndex);
    }
    return name;
  }

  /**
   * Creates a default column name for the given column index.
   * 
   * @param columnIndex
   * @return String A default column name
   */
  public abstract String createDefaultColumnName(int columnIndex);

  /**
   * Native value object of a cell.
   * 
   * @param rowIndex
   * @param columnIndex
   * @return Object the raw cell value
   */
  public abstract Object getRawValueAt(int rowIndex, int columnIndex,
      IIvyScriptClassRepository ivyScriptClassRepository);

  /**
   * Object for ordering.
   * 
   * @param rowIndex
   * @param columnIndex
   * @return Object
   */
  public Object getSortableValueAt(int rowIndex, int columnIndex,
      IIvyScriptClassRepository ivyScriptClassRepository) {
    String fieldName = null;
    if (getModelConfiguration() != null) {
      fieldName = getModelConfiguration().getColumnModelConfigurationProps(columnIndex).getFieldConfiguration();
    }
    // A column bound to a non-blank field sorts by its raw native value; otherwise it sorts by the
    // displayed getValueAt result.
    if (fieldName != null && fieldName.trim().length() > 0) {
      return getRawValueAt(rowIndex, columnIndex, ivyScriptClassRepository);
    }
    else {
      return getValueAt(rowIndex, columnIndex);
    }
  }

  /**
   * Package-private, so only subclasses in this package implement it; it supplies the row entry
   * passed to row-based editable scripts.
   */
  abstract Object getRawEntryAt(int rowIndex);

  /**
   * Tool tip of a cell.
   * 
   * @param rowIndex
   * @param columnIndex
   * @return String ToolTip for a cell
   */
  public abstract String getToolTipAt(int rowIndex, int columnIndex);

  /**
   * Computes the editable state for each column and fires a data change if it changed.
   */
  public void computeColumnEditability() {
    // A fresh list is built and compared with the cached one, so listeners are notified only on an
    // actual change.
    ArrayList<CellEditability> columnEditability = new ArrayList<CellEditability>();
    for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
      // columns with a custom action cell editor are marked as ActionEventProvider
      if (fModelConfiguration != null) {
        if (fRichComponent instanceof RTable) {
          // The column model is indexed by view position, so the model index is converted first; a
          // negative result means the column is not in the view and the action-editor check is
          // skipped.
          int columnConvertetdIndex = ((RTable) fRichComponent).convertColumnIndexToView(columnIndex);
          if (columnConvertetdIndex >= 0) {
            ULCTableColumn column = ((RTable) fRichComponent).getColumnModel().getColumn(columnConvertetdIndex);
            ITableCellEditor cellEditor = column.getCellEditor();
            if (cellEditor instanceof RTableEditorWrapper) {
              ITableCellEditor wrappedCellEditor = ((RTableEditorWrapper) cellEditor).getWrappedEditor();
              // An annotated wrapped editor makes the whole column an action column, and continue
              // skips its editable script entirely.
              if (wrappedCellEditor.getClass().isAnnotationPresent(IvyActionCellEditor.class)) {
                columnEditability.add(CellEditability.ActionEventProvider);
                continue;
              }
            }
          }
        }
        ModelConfigurationProps modelConfigurationProps =
            fModelConfiguration.getColumnModelConfigurationProps(columnIndex);
        String editableConfiguration = modelConfigurationProps.getEditableConfiguration();
        // Stays NonEditable for a blank script, a false or non-Boolean result, or a script error.
        CellEditability editable = CellEditability.NonEditable;
        if (editableConfiguration != null && editableConfiguration.trim().length() > 0) {
          try {
            // A row-based script references per-row variables, so it cannot be evaluated once per
            // column; Evaluate defers it to isCellEditable for each cell.
            if (getEditableAdapters()[columnIndex].isRowBased()) {
              editable = CellEditability.Evaluate;
            }
            else {
              // A column-wide script is evaluated once here against the component's databinding
              // context.
              Object result =
                  RichComponentUtil.executeIvyScriptWithDatabindingContext(
                      fRichComponent.getRichComponentAPI(), editableConfiguration);
              if (result instanceof Boolean) {
                if ((Boolean) result == true) {
                  editable = CellEditability.Editable;
                }
              }
            }
          }
          catch (IvyScriptException ex) {
            WidgetRenderingException exception =
                new WidgetRenderingException("Could not evaluate the column editability [" + columnIndex
                    + "]", ex);
            ExceptionHelper.handleException(fRichComponent, "Table rendering error", exception);
          }
        }
        columnEditability.add(editable);
      }
    }
    // The comparison is element by element: [NonEditable, Editable] against an equal new list
    // fires nothing, while a new [Editable, Editable] replaces the cache and fires a data change.
    if (!ListUtils.isEqualList(fColumnEditability, columnEditability)) {
      fColumnEditability = new ArrayList<CellEditability>(columnEditability);
      fireTableDataChanged();
    }
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (fColumnEditability.isEmpty()) {
      // computeColumnEditability has not been triggered
      return false;
    }
    // Assumes columnIndex is within the cached list, whose length equals the column count at the
    // last computation.
    CellEditability cellEditability = fColumnEditability.get(columnIndex);
    // Action columns report editable here; isCellEditingAllowed is the method that excludes them.
    if (cellEditability.equals(CellEditability.ActionEventProvider)) {
      return true;
    }
    else if (CellEditability.Evaluate.equals(cellEditability)) {
      assert CellEditability.Evaluate.equals(cellEditability) : "cellEditability should be Evalute, but is "
          + cellEditability;
      // row based instruction is evaluated per cell
      return evalutateCellEditableInstruction(rowIndex, columnIndex);
    }
    return CellEditability.Editable.equals(cellEditability);
  }

  private boolean evalutateCellEditableInstruction(int rowIndex, int columnIndex) {
    boolean returnValue = false;
    // Out-of-range indices yield false; the assertion below only fails when assertions are
    // enabled.
    if (rowIndex >= 0 && rowIndex < getRowCount() && columnIndex >= 0 && columnIndex < getColumnCount()) {
      Object value = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());
      Object entry = getRawEntryAt(rowIndex);
      // Entry, value and process data are passed in this order and bind positionally to the
      // adapter's variable names.
      Object processData = getPanelProcessData();
      try {
        Object evaluatedValue =
            getEditableAdapters()[columnIndex].evaluateModelValue(entry, value, processData);
        if (evaluatedValue instanceof Boolean) {
          // Only a Boolean result counts; any other result, or a script error, leaves the cell
          // non-editable.
          returnValue = (Boolean) evaluatedValue;
        }
      }
      catch (IvyScriptException ex) {
        WidgetRenderingException exception =
            new WidgetRenderingException("Could not evaluate editable state at [" + rowIndex + ","
                + columnIndex + "]", ex);
        ExceptionHelper.handleException(getRichComponent(), "Table rendering error", exception);
      }
    }
    else {
      assert false : "row or column is out of range [" + rowIndex + ", " + columnIndex + "].";
    }
    return returnValue;
  }

  protected final Object getPanelProcessData() {
    return fRichComponent.getRichComponentAPI().getPanel().getPanelAPI().getRichDialogProcessData();
  }

  /**
   * Same as isCellEditable except that action columns and an uncomputed cache give false,
   * separating real editing from action editors.
   */
  public boolean isCellEditingAllowed(int rowIndex, int columnIndex) {
    if (fColumnEditability.isEmpty() || CellEditability.ActionEventProvider.equals(fColumnEditability.get(columnIndex))) {
      return false;
    }
    return isCellEditable(rowIndex, columnIndex);
  }

  public IIvyClass<?> getRawColumnClass(int columnIndex) {
    return getRawColumnIvyClass(columnIndex);
  }

  private IIvyClass<?> getRawColumnIvyClass(int columnIndex) {
    IIvyClass<?> columnIvyClass = null;
    IIvyScriptClassRepository iIvyScriptClassRepository = getIvyScriptClassRepository();
    // The column type is inferred from row 0 only; a null value there yields a null class.
    Object rawValueAt = getSortableValueAt(0, columnIndex, iIvyScriptClassRepository);
    if (rawValueAt != null) {
      columnIvyClass = iIvyScriptClassRepository.getIvyClassOf(rawValueAt);
    }
    return columnIvyClass;
  }

  protected IIvyScriptModelAdapter[] getModelColumnAdapters() {
    return fModelColumnAdapters;
  }

  protected IIvyScriptModelAdapter[] getIconAdapters() {
    return fIconAdapters;
  }

  protected IIvyScriptModelAdapter[] getToolTipAdapters() {
    return fToolTipAdapters;
  }

  protected IIvyScriptModelAdapter[] getEditableAdapters() {
    return fEditableAdapters;
  }

  /**
   * Primitives and boxed Integer, Long, Float, Double and Boolean pass through and Ivy Date maps
   * to java.util.Date. Everything else, including null, Time and DateTime, maps to Object.
   */
  protected Class<?> getTypeForUlcSerialization(Class<?> internalClass) {
    if (internalClass != null && internalClass.isPrimitive()) {
      // no conversion needed
      return internalClass;
    }
    else if (Integer.class == internalClass || Long.class == internalClass || Float.class == internalClass
        || Double.class == internalClass || Boolean.class == internalClass) {
      // into default UIC types
      return internalClass;
    }
    else if (Date.class == internalClass) {
      // into Date
      return java.util.Date.class;
    }
    else {
      // rest into Object
      return Object.class;
    }
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    // Only a Boolean in row 0 gets a specific class; every other column defers to the superclass.
    Object valueAt = getValueAt(0, columnIndex);
    if (valueAt != null && Boolean.class == valueAt.getClass()) {
      return getTypeForUlcSerialization(Boolean.class);
    }
    return super.getColumnClass(columnIndex);
  }

  /**
   * value must be non-null because getClass is called on it directly.
   */
  protected Object getValueForULCSerialozation(Object value) {
    Class<? extends Object> valueClass = value.getClass();
    if (valueClass.isPrimitive()) {
      // no conversion needed
      return value;
    }
    else if (Integer.class == valueClass || Long.class == valueClass || Float.class == valueClass
        || Double.class == valueClass || Boolean.class == valueClass) {
      // into default UIC types
      return value;
    }
    else if (Date.class == valueClass) {
      // into Date
      return ((Date) value).toJavaDate();
    }
    else if (Time.class == valueClass) {
      // Time and DateTime become java.util.Date here as well, although getTypeForUlcSerialization
      // maps their classes to Object.
      return ((Time) value).toJavaDate();
    }
    else if (DateTime.class == valueClass) {
      return ((DateTime) value).toJavaDate();
    }
    else {
      // rest (Amount etc.) into String
      return value.toString();
    }
  }

}
