/*
 * Adapts an IvyScript List into a table model in which each row is one list element and each cell
 * is produced by evaluating a per-column IvyScript adapter against that element and a raw cell
 * value. The factory parses label, icon, tooltip and editable instructions into adapter arrays,
 * builds the model and attaches the shared change listener to the list. setList swaps lists and
 * moves that listener, and unregisterListener detaches it. Reads pass through getRawValueAt, then
 * the column adapter and an optional cell translator; edits go back through setValueAt, which
 * writes the list element itself or one of its fields or sub-list slots, then refreshes the cell.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.ICellWidgetTableTranslator;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyScriptModelAdapter.AdapterType;
import ch.veltavan.ivy.scripting.ScriptHelper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.ListChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ulc.shared.validation.SharedValidationConstants;

import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * List adapter model, returns the values of the table. Listens to list changes
 * and to cell edits.
 */
@SuppressWarnings({ "rawtypes"})
public final class ListTableModel extends IvyAbstractTableModel implements ITableIconProviderModel
{
  // Warning key used in the @SuppressWarnings annotation on setObjectByIndex.
  private static final String UNUSED = "unused";

  // Title passed to ExceptionHelper for every evaluation, icon or field-access failure reported by
  // this model.
  private static final String TABLE_RENDERING_ERROR = "Table rendering error";

  /**
   * For serialization
   */
  private static final long serialVersionUID = 485183149186548019L;

  // Backing list; may be null, in which case the table reports zero rows and getRawEntryAt returns
  // null.
  private List<?> fList;
  /**
   * Widget translator for the cell values.
   */
  private ICellWidgetTableTranslator fCellWidgetTranslator;

  /**
   * Flag. True if a field name is set for any column
   */
  private boolean fIsFieldNameSet;
  
  /**
   * Forwards list change events to the table
   */
  private AbstractListChangeListener listener = new AbstractListChangeListener() {
      // Translates list notifications into table events; the row range is taken from the event
      // unchanged.
      @Override
      void fireEvent(ListChangedEvent event) {
        switch (event.getType()) {
          case INSERTED:
            fireTableRowsInserted(event.getFirstIndex(), event.getLastIndex());
            break;
          case REMOVED:
            fireTableRowsDeleted(event.getFirstIndex(), event.getLastIndex());
            break;
          case CHANGED:
            // A change confined to one row becomes a single-cell update using the event's column
            // hint, so only that cell is redrawn; a multi-row change repaints whole rows.
            if (event.getFirstIndex() == event.getLastIndex()) {
              fireTableCellUpdated(event.getFirstIndex(), event.getColumnIndexHint());
            } else {
              fireTableRowsUpdated(event.getFirstIndex(), event.getLastIndex());
            }
            break;
          default:
            // Only active when assertions are enabled; otherwise an unknown event type is ignored.
            assert false : "Unexpected type "+event.getType();
        }
    }
  };

  /**
   * Constructor
   * 
   * @param list
   * @param richComponent
   * @param modelConfiguration
   *          to get the field name which need to displayed -
   *          setFieldConfiguration(String). Display the value /bean filed form
   *          'value' param if the field property is set
   * @param entryValues
   * @param iconValues
   * @param tooltipValues
   * @param isEditableValues
   * @param repository
   */
  private ListTableModel(List<?> list, IRichComponent richComponent,
      ModelConfigurationProps modelConfiguration, IIvyScriptModelAdapter[] entryValues, IIvyScriptModelAdapter[] iconValues,
      IIvyScriptModelAdapter[] tooltipValues, IIvyScriptModelAdapter[] isEditableValues, IIvyScriptClassRepository repository, ICellWidgetTableTranslator cellWidgetTranslator)
  {
    // The adapter arrays are held by the superclass; the column count is later the length of the
    // label adapter array.
    super(repository, modelConfiguration, richComponent, entryValues, iconValues, tooltipValues, isEditableValues);
    fList = list;
    fCellWidgetTranslator = cellWidgetTranslator;
    // Computed once here from the configuration; getRawValueAt uses it to decide whether an
    // unconfigured column reads by index or shows the whole entry.
    fIsFieldNameSet = checkIsFieldNameSetForAnyCol(modelConfiguration);
  }

  @Override
  Object getRawEntryAt(int index)
  {
    // Returns null both for a missing list and for any out-of-range index, so callers need no
    // separate bounds check.
    if (fList == null || index < 0 || index >= fList.size()) {
      return null;
    }
    return fList.get(index);
  }

  @Override
  public int getColumnCount()
  {
    // One column per parsed label instruction, regardless of how many fields the member type has.
    return getModelColumnAdapters().length;
  }

  @Override
  public int getRowCount()
  {
    return fList != null ? fList.size() : 0;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // A null internal result (invalid indices, null entry) is shown as an empty string rather than
    // null.
    Object result = getValueAtInternal(rowIndex, columnIndex);

    if (result != null) {
      result = getValueForULCSerialozation(result);
    }
    else {
      result = "";
    }
    return result;
  }

  @Override
  public String getToolTipAt(int rowIndex, int columnIndex)
  {
    // A null tooltip is passed through unchanged, while any other object is shown via toString.
    Object tooltip = getToolTipAtInternal(rowIndex, columnIndex);
    if (tooltip != null) {
      return tooltip.toString();
    }
    return null;
  }

  /**
   * To get the tooltip for the cell at specified coordinates
   * 
   * @param rowIndex
   * @param columnIndex
   * @return table tooltip
   */
  private Object getToolTipAtInternal(int rowIndex, int columnIndex)
  {
    Object tooltip = null;
    // Tooltips are evaluated only when the model configuration exists and enables them; otherwise
    // every cell has no tooltip.
    boolean isShowingToolTip = (getModelConfiguration() != null && getModelConfiguration()
        .isShowToolTipConfiguration());
    if (isShowingToolTip && validateRowIndex(rowIndex) && validateColIndex(columnIndex)) {
      Object rawValue = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());
      Object rawEntry = fList.get(rowIndex);
      // Unlike cell values, a null raw value suppresses the tooltip instead of being replaced with
      // an empty string.
      if (rawEntry != null && rawValue != null) {
        try {
          tooltip = getToolTipAdapters()[columnIndex].evaluateModelValue(rawEntry, rawValue, null);
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate tooltip at [" + rowIndex
              + "," + columnIndex + "]", ex);
          ExceptionHelper.handleException(getRichComponent(), TABLE_RENDERING_ERROR, exception);
          // The error text becomes the tooltip itself, so the failure is visible in the table as
          // well as reported through ExceptionHelper.
          tooltip = "Error: " + ex.toString();
        }
      }
    }
    return tooltip;
  }

  /**
   * To validate the column index
   * 
   * @param columnIndex
   * @return true if the index is valid
   */
  private boolean validateColIndex(int columnIndex)
  {
    // Valid columns are 0 to getColumnCount()-1, i.e. one per label adapter.
    if (columnIndex < 0 || columnIndex >= getColumnCount()) {
      return false;
    }
    return true;
  }

  /**
   * To validate the row index
   * 
   * @param rowIndex
   * @return true if index is valid
   */
  private boolean validateRowIndex(int rowIndex)
  {
    // Uses getRowCount, so with a null list every row index is rejected.
    if (rowIndex < 0 || rowIndex >= getRowCount()) {
      return false;
    }
    return true;
  }

  /**
   * To get the value for the cell on location row and column
   * 
   * @param rowIndex
   * @param columnIndex
   * @return value
   */
  public Object getValueAtInternal(int rowIndex, int columnIndex)
  {
    // Stays null for invalid coordinates or a null list element; getValueAt then displays an empty
    // string.
    Object returnValue = null;
    if (validateRowIndex(rowIndex) && validateColIndex(columnIndex)) {
      Object rawValue = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());
      if (rawValue == null) {
        // The adapter always receives a non-null value, so an instruction reading value on an
        // empty field sees an empty string.
        rawValue = "";
      }
      Object rawEntry = fList.get(rowIndex);
      if (rawEntry != null) {
        try {
          returnValue = getModelColumnAdapters()[columnIndex].evaluateModelValue(rawEntry, rawValue, null);
          // there is a translator for a column so translate the value
          if (fCellWidgetTranslator != null && fCellWidgetTranslator.hasTranslator(columnIndex, rowIndex)) {
            // The translator receives the adapter's result, so it converts the evaluated value,
            // not the raw one; setValueAt applies the reverse conversion.
            returnValue = fCellWidgetTranslator.translateCellToUlcObject(columnIndex, rowIndex, returnValue);
          }
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate value for table at ["
              + rowIndex + "," + columnIndex + "]", ex);
          ExceptionHelper.handleException(getRichComponent(), TABLE_RENDERING_ERROR, exception);
          // The cell displays the error text instead of failing the whole table render.
          returnValue = "Error: " + ex.toString();
        }
      }
    }
    return returnValue;
  }

  public List<?> getList()
  {
    return fList;
  }

  public void setList(List<?> list)
  {
      // Re-setting the same list keeps the registration and only asks the listener to fire its
      // events, instead of reporting a full data change.
      if (fList == list) {
          listener.fireEvents();
          return;
      }
    if (fList != null) {
        // Detaching from the old list first stops its later changes from producing events for rows
        // that no longer belong to this table.
        fList.removeListChangeListener(listener);
    }
    fList = list;
    // Pending events recorded for the previous list are discarded because their indices do not
    // apply to the new one.
    listener.getCachedEvents().clear();
    if (fList != null) {
        fList.addListChangeListener(listener);
    }
    // A full refresh is needed because row count and contents may differ entirely.
    fireTableDataChanged();
  }

  // Counterpart to the registration done by createListTableModel and setList; the model keeps its
  // list reference afterwards.
  public void unregisterListener() {
    if (fList != null) {
        fList.removeListChangeListener(listener);
    }
  }
  /**
   * Creates a list table model and registers its listener on the list.
   */
  public static ListTableModel createListTableModel(List<?> list, IRichComponent component,
      IIvyScriptEngine ivyScriptEngine, String instruction, String iconInstruction, String toolTipInstruction,
      String editableInstruction, ModelConfigurationProps modelConfiguration, String contextID,
      ICellWidgetTableTranslator cellWidgetTranslator) throws Exception {
    // Four adapter arrays are built from the same list and engine; the label array fixes the
    // column count, and the others are indexed by the same column number.
    ListTableModel model = new ListTableModel(list, component, modelConfiguration, createModelAdapters(list, ivyScriptEngine, instruction,
        AdapterType.LABEL), createModelAdapters(list, ivyScriptEngine, iconInstruction, AdapterType.ICON),
        createModelAdapters(list, ivyScriptEngine, toolTipInstruction, AdapterType.TOOLTIP), createModelAdapters(list, ivyScriptEngine, editableInstruction,
        AdapterType.EDITABLE), ivyScriptEngine.getClassRepository(), cellWidgetTranslator);
    // Registration happens here rather than in the constructor, so a model built any other way
    // would not receive list events.
    if (model.fList != null) {
        model.fList.addListChangeListener(model.listener);
    }
    return model;
  }

  protected static IIvyScriptModelAdapter[] createModelAdapters(List<?> aRawList, IIvyScriptEngine scriptEngine,
      String instructionString, AdapterType adaptorType) throws Exception
  {
    // An empty or blank instruction is replaced by a default one derived from the list's member
    // type.
    String stringIntrc = instructionString;
    java.util.List<IIvyScriptModelAdapter> adapters = new ArrayList<IIvyScriptModelAdapter>();
    IIvyScriptClassRepository threadLocalRepository = scriptEngine.getClassRepository().getThreadLocalClassRepository();

    if (stringIntrc == null || stringIntrc.trim().length() == 0) {
      stringIntrc = createDefaultInstruction(aRawList, threadLocalRepository);

      // For icons the default instruction is used only to count columns; each column gets a null
      // adapter, so no icon is shown by default.
      if (adaptorType.equals(AdapterType.ICON)) {
        // no icons by default: one null adapter per column
        IIvyScriptInstruction iconInstr = scriptEngine.parse(stringIntrc);
        IIvyScriptInstruction[] iconColumnInstructions = ScriptHelper.getInnerInstructions(iconInstr);
        for (int i = 0; i < iconColumnInstructions.length; i++) {
          adapters.add(new NullIvyScriptModelAdapter());
        }
        return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
      }
    }

    // The instruction is expected to be a list literal; each inner instruction becomes one column,
    // e.g. "[result = entry.name, result = entry.age]" yields two adapters.
    IIvyScriptInstruction instr = scriptEngine.parse(stringIntrc);
    IIvyScriptInstruction[] columnInstructions = ScriptHelper.getInnerInstructions(instr);

    IIvyClass<?> listMemberType = null;
    if (aRawList != null) {
      // With a null list the entry variable gets a null type, so no member type is known when the
      // instruction is compiled.
      listMemberType = threadLocalRepository.getIvyClassForMetaType(aRawList.getMemberType());
    }

    // Declares the variables available to every column script: value and in typed as Object, entry
    // typed as the list's member type, and result, which each adapter reads back as the cell
    // value.
    Variable[] variables = new Variable[4];
    variables[0] = IvyScriptProcessVariables.VALUE.getVariable(threadLocalRepository.getObjectClass(),
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[1] = IvyScriptProcessVariables.ENTRY.getVariable(listMemberType,
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[2] = IvyScriptProcessVariables.IN.getVariable(threadLocalRepository.getObjectClass(),
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[3] = new Variable("result", threadLocalRepository.getObjectClass());

    for (IIvyScriptInstruction columnInstruction : columnInstructions) {
      IIvyScriptModelAdapter jsModelAdapter = IvyScriptModelAdaperFactory.create(scriptEngine, columnInstruction,
          "result", variables, IvyScriptProcessVariables.ENTRY.getVariableName(), IvyScriptProcessVariables.VALUE.getVariableName(), IvyScriptProcessVariables.IN.getVariableName());
      adapters.add(jsModelAdapter);
    }
    return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
  }

  // Wraps the generated column instructions in brackets so the result parses as a list whose inner
  // instructions are the columns.
  private static String createDefaultInstruction(List<?> aRawList, IIvyScriptClassRepository threadLocalRepository)
  {
    StringBuilder instruction = new StringBuilder();
    instruction.append('[');

    // Dereferences the list's member type, so this path needs a non-null list.
    IIvyClass<?> type = threadLocalRepository.getIvyClassForMetaType(aRawList.getMemberType());

    createDefaultInstructions(instruction, type);
    instruction.append(']');
    return instruction.toString();
  }

  private static void createDefaultInstructions(StringBuilder instruction, IIvyClass<?> type)
  {
    java.util.List<IIvyField> visibleFields = getDefaultIvyScriptFields(type);

    if (visibleFields.size() > 0) {

      for (IIvyField field : visibleFields) {
        // The builder already holds '[', so a length above 1 means an earlier column was written
        // and a separator is needed.
        if (instruction.length() > 1) {
          instruction.append(", ");
        }
        // Every column gets the same instruction; e.g. a member type with three visible fields
        // produces "[result = value, result = value, result = value]", and each column then shows
        // whatever getRawValueAt selected for it.
        instruction.append("result = value");
      }
    }
    else {
      // Types without visible fields still get one column, giving "[result = value]".
      instruction.append("result = value");
    }
  }

  private static java.util.List<IIvyField> getDefaultIvyScriptFields(IIvyClass<?> type)
  {
    // The field order returned here is what maps column or field numbers to fields in
    // getObjectByIndex, setObjectByIndex and createDefaultColumnName.
    java.util.List<IIvyField> visibleFields = new ArrayList<IIvyField>();

    addDefaultIvyScriptFields(visibleFields, type);
    return visibleFields;
  }

  /**
   * collects all visible fields for a given class
   * 
   * @param visibleFields
   * @param type
   */
  private static void addDefaultIvyScriptFields(java.util.List<IIvyField> visibleFields, IIvyClass<?> type)
  {
    // Fields are collected at EXPERT visibility; the boolean argument is passed as false.
    java.util.List<IIvyField> fields = type.getVisibleFields(VisibilityLevel.EXPERT, false);

    if (fields.size() > 0) {
      for (IIvyField field : fields) {
        // Skips fields already present so a field is listed once.
        if (visibleFields.contains(field) == true) {
          continue;
        }
        visibleFields.add(field);
      }
    }
  }

  /**
   * Returns the icon (ULCIcon) at the given coordinate. Loads icons from CMS.
   */
  @Override
  public ULCIcon getIconAt(int rowIndex, int columnIndex)
  {
    Object rawValue = null;
    // Only the row is validated here; the column index goes straight into the icon adapter array.
    if (validateRowIndex(rowIndex)) {
      IIvyScriptModelAdapter ivyScriptModelAdaptor = getIconAdapters()[columnIndex];
      String iconCmsUri = "";
      try {
        // A constant adapter is evaluated without entry or value, so the same icon appears in
        // every row of that column.
        if (ivyScriptModelAdaptor.isConstant() == true) {
          iconCmsUri = (String) ivyScriptModelAdaptor.evaluateModelValue(null, null, null);
        }
        else {
          rawValue = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());
          // The entry and raw value are read only for non-constant adapters; a null entry leaves
          // the URI empty and yields no icon.
          Object rawEntry = fList.get(rowIndex);

          if (rawEntry != null) {
            iconCmsUri = (String) ivyScriptModelAdaptor.evaluateModelValue(rawEntry, rawValue, null);
          }
        }
        // An empty or null URI means no icon for the cell.
        if (iconCmsUri != null && iconCmsUri.length() > 0) {

          IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
          return iconProvider.getUlcIcon(iconCmsUri);
        }

      }
      catch (Exception ex) {
        // Any failure, including the String cast of the adapter result, is reported and the cell
        // shows no icon.
        WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate icon (" + iconCmsUri
            + ")for table at [" + rowIndex + "," + columnIndex + "]", ex);
        ExceptionHelper.handleException(getRichComponent(), TABLE_RENDERING_ERROR, exception);
      }
    }
    return null;
  }

  /**
   * Sets the value for the table at the given coordinate. If the coordinate
   * corresponds to a field of a bean form a list of beans, the modification is
   * stored in the right field. If the column coordinate corresponds to an index
   * of a list, the modification is stored in the right index position.
   */
  public void setValueAt(Object newValue, int rowIndex, int columnIndex)
  {
    // The validation marker is never stored; the cell is only refreshed so the display returns to
    // the model's current value.
    if(SharedValidationConstants.IGNORE_VALUE.equals(newValue)) {
      refreshGui(rowIndex, columnIndex);
      return;
    }
    if (isCellEditingAllowed(rowIndex, columnIndex) == false) {
      return;
    }
    Object oldValue = null;

    // apply a translator for the column if added
    if (newValue != null && fCellWidgetTranslator != null && fCellWidgetTranslator.hasTranslator(columnIndex, rowIndex)) {
      newValue = fCellWidgetTranslator.translateUlcToCellObject(columnIndex, rowIndex, newValue);
    }
    String fieldName = null;
    oldValue = fList.get(rowIndex);
    IIvyScriptClassRepository classRepository = getIvyScriptClassRepository();
    // The class is taken from the current element, not the declared member type, which matters for
    // lists declared as Object.
    IIvyClass<?> oldValueClass = classRepository.getIvyClassOf(oldValue);
    IIvyClass<?> listMetaClass = classRepository.getIvyClassForMetaType(fList.getMemberType());

    // Single-column case: the element itself is replaced; otherwise the edit goes into a field or
    // sub-list slot of the element.
    if (checkIsSingleColumned(columnIndex, listMetaClass, oldValueClass)) {

      // primitive base types
      if (oldValueClass.isAssigneableFrom(classRepository.getIvyClassOf(newValue), true)) {
        // Storing an equal value is skipped, so no change event is produced.
        if (ObjectUtils.equals(newValue, oldValue) == true) {
          return;
        }
        ((List<Object>)fList).set(rowIndex, newValue);
      }
      else if (classRepository.getStringClass().equals(oldValueClass)) {

        // For String lists any other input is converted by toString, and null becomes an empty
        // string.
        newValue = ((newValue != null) ? newValue.toString() : "");
        if (ObjectUtils.equals(newValue, oldValue) == true) {
          return;
        }
        
        ((List<Object>)fList).set(rowIndex, newValue);
      }
          else {
        // Elements that are neither assignable from the new value nor Strings cannot be replaced.
        throw new IllegalArgumentException("Can not store the value " + newValue + " into a list of "
            + fList.getMemberType());
      }
    }
    else {
      boolean hasChanged = false;
      if (getModelConfiguration() != null) {
        // A numeric field configuration selects a field or sub-list slot by position, anything
        // else is treated as an IvyScript path.
        fieldName = getModelConfiguration().getColumnModelConfigurationProps(columnIndex).getFieldConfiguration();
      }
      if (fieldName != null && fieldName.length() > 0) {
        try {
          int fieldNumber = Integer.parseInt(fieldName);
          hasChanged = setObjectByIndex(getRichComponent(), classRepository, oldValue, fieldNumber, newValue);
        }
        catch (java.lang.NumberFormatException e) {
          // is a field name
          try {
            hasChanged = ScriptHelper.setObjectForIvyScriptPath(oldValue, fieldName, classRepository, newValue);
          }
          catch (IvyScriptException e1) {
              // Path failures are only logged; hasChanged stays false, so the cell is not
              // refreshed.
              RichDialogMetaData.getProcessModelVersion().getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).error("Could not store the value " + newValue + " in model", e1);
          }
        }
      }
      else
      // no field name: store by column index
      {
        // Without field configuration the column index itself selects the field or sub-list slot,
        // matching the read side in getRawValueAt.
        hasChanged = setObjectByIndex(getRichComponent(), classRepository, oldValue, columnIndex, newValue);
      }
      if (hasChanged) {
        // The refresh is sent only for real changes, so an unchanged edit produces no event.
        refreshGui(rowIndex, columnIndex);
      }
    }
  }

  private void refreshGui(int rowIndex, int columnIndex) {
      // Fires the cell update to this table directly, using the edited column as the hint.
      ListChangedEvent event = ListChangedEvent.elementChanged(fList, rowIndex, columnIndex);
      listener.fireEvent(event);
      // Detaching the listener around elementChangedAt keeps whatever notification that call
      // raises from reaching this model again after the event above.
      fList.removeListChangeListener(listener);
      fList.elementChangedAt(rowIndex);
      fList.addListChangeListener(listener);
  }

  private boolean checkIsSingleColumned(int columnIndex, IIvyClass<?> listMetaClass, IIvyClass<?> oldValueClass)
  {
    IIvyScriptClassRepository classRepository = getIvyScriptClassRepository();
    
    // Lists declared with a simple base member type have one value per row, so every column edits
    // the element itself.
    if(classRepository.isIvyBaseType(listMetaClass) 
        && !classRepository.isIvyStructuredBaseType(listMetaClass)) {
      return true;
    }
    
    boolean isListMetaClass = classRepository.getObjectClass().equals(listMetaClass);
    boolean ivyBaseType = classRepository.isIvyBaseType(oldValueClass);
    boolean ivyStructuredBaseType = classRepository.isIvyStructuredBaseType(oldValueClass);
    
    // For Object lists the runtime element decides; only column 0 of a simple base value counts as
    // the element, other columns go the field/index route.
    if(isListMetaClass && ivyBaseType && !ivyStructuredBaseType && columnIndex ==0) {
      return true;
    }
    return false;
  }

  private static boolean checkIsFieldNameSetForAnyCol(ModelConfigurationProps modelConfig) {
    if (modelConfig != null) {
      for ( ModelConfigurationProps prop : modelConfig.getColumnModelConfigurationPropsList()) {
        // A blank or empty field configuration on a column does not count.
        if(StringUtils.isNotEmpty(prop.getFieldConfiguration())) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public Object getRawValueAt(int rowIndex, int columnIndex, IIvyScriptClassRepository repository)
  {
    String fieldName = null;
    // Unlike getValueAtInternal this reads the list without bounds checks, so callers must pass a
    // valid row.
    Object rawEntry = fList.get(rowIndex);
    /*
     * the compiled retrieved value is the original list or a corresponding bean
     * field of the original list
     */
    if (getModelConfiguration() != null) {
      fieldName = getModelConfiguration().getColumnModelConfigurationProps(columnIndex).getFieldConfiguration();
    }
    if (fieldName != null && fieldName.length() > 0) {
      try {
        // A numeric configuration such as "2" selects the third element of a list entry or the
        // third visible field of a bean.
        int fieldNumber = Integer.parseInt(fieldName);
        return getObjectByIndex(getRichComponent(), repository, rawEntry, fieldNumber);
      }
      catch (java.lang.NumberFormatException e) {
        // is a field name
        try {
          return ScriptHelper.getObjectForIvyScriptPath(rawEntry, fieldName, repository);
        }
        catch (IvyScriptFieldNotFoundException e1) {
          // A path that cannot be resolved falls back to the whole entry rather than failing the
          // cell.
          return rawEntry;
        }
        catch (IvyScriptException e1) {
          return rawEntry;
        }
      }
    }
    else
    // no field name: read by column index
    {
      // if nested list a[a[1,2],a[a3,4]
      // -> a.get(colIndex)-> is a not the original value

      if (!fIsFieldNameSet || rawEntry instanceof List) {
        return getObjectByIndex(getRichComponent(), repository, rawEntry, columnIndex);
      }
      return rawEntry;
    }
  }

  /**
   * To get a value from a position of a list
   * 
   * @param component
   * @param repository
   * @param entry
   * @param index
   * @return the list element or field value at the index, null if the index
   *         exceeds the list's size, otherwise the entry
   */
  @SuppressWarnings({ "unchecked"}) 
  static public Object getObjectByIndex(IRichComponent component, IIvyScriptClassRepository repository, Object entry,
      int index)
  {
    // Defaults to the entry itself, which is returned when a bean index exceeds the field count or
    // a field read fails.
    Object ret = entry;
    IIvyClass<?> typeClass = repository.getIvyClassOf(entry);
    try {
      if (entry instanceof List) {
        // An index past a list entry's end yields null, so short rows of a nested list show empty
        // cells.
        if (index >= ((List) entry).size()) {
          return null;
        }
        ret = ((List) entry).get(index);
      }
      else {
        java.util.List<IIvyField> visibleFields = getDefaultIvyScriptFields(typeClass);
        // E.g. a bean with two visible fields and index 2 returns the bean itself unchanged.
        if (index < visibleFields.size()) {
          IIvyField field = visibleFields.get(index);
          if (field != null) {
            try {
              ret = field.get(entry);
            }
            catch (IvyScriptException ex) {
              WidgetRenderingException exception = new WidgetRenderingException("Could not get the ivyClass field "
                  + field, ex);

              ExceptionHelper.handleException(component, TABLE_RENDERING_ERROR, exception);

            }
          }

        }
      }
    }
    catch (IndexOutOfBoundsException ex) {
      // A negative index reaches this handler; it is reported and the entry is returned.
      WidgetRenderingException exception = new WidgetRenderingException("Error in finding a element with index " + index
          + " in " + entry, ex);
      ExceptionHelper.handleException(component, TABLE_RENDERING_ERROR, exception);
    }
    return ret;
  }

  /**
   * To set a value to a position of a list
   * 
   * @param component
   * @param repository
   * @param entry
   * @param index
   * @param value
   * @return true if the value is changed
   */
  @SuppressWarnings(UNUSED)
  static public boolean setObjectByIndex(IRichComponent component, IIvyScriptClassRepository repository, Object entry,
      int index, Object value)
  {
    IIvyClass<?> typeClass = repository.getIvyClassOf(entry);
    try {
      if (entry instanceof List) {
        if (index >= ((List) entry).size()) {
          // Unlike the read path, an out-of-range index is rejected with an exception that
          // propagates to the caller.
          throw new IllegalArgumentException("Index " + index + " is out of bounds. Size of the list: "
              + ((List<?>) entry).size());
        }

        Object oldValue = ((List<?>) entry).get(index);
        // Equal values are not written, and the method then ends at the final false.
        if (!ObjectUtils.equals(oldValue, value)) {
          try {
            if (value instanceof String) {
              IIvyClass<Object> type = repository.getIvyClassForMetaType(((List<Object>) entry).getMemberType());
              // Text from the editor is converted to the sub-list's declared member type before
              // storing.
              value = ScriptHelper.castStringToType(type, (String) value);
            }
            ((List<Object>) entry).set(index, value);
          }
          catch (IvyScriptCastException ex) {
            // A failed conversion is reported and nothing is stored, but the method still returns
            // true.
            ExceptionHelper.handleException(component, TABLE_RENDERING_ERROR, ex);
          }
          return true;
        }
      }
      else {
        java.util.List<IIvyField> visibleFields = getDefaultIvyScriptFields(typeClass);
        if (index >= visibleFields.size()) {
          throw new IllegalArgumentException("Index " + index + " is out of bounds. Number of fields: "
              + visibleFields.size());
        }
        IIvyField field = visibleFields.get(index);
        // A null field means nothing can be stored, so no change is reported.
        if (field == null) {
          return false;
        }
        try {
          Object oldValue = field.get(entry);

          if (ObjectUtils.equals(oldValue, value)) {
            return false;
          }

          if (value instanceof String) {
            // String input is converted to the field's declared type, e.g. "42" for an Integer
            // field.
            value = ScriptHelper.castStringToType(field.getType(), (String) value);
          }

          field.set(entry, value);
          return true;
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception = new WidgetRenderingException("Can not store the value " + value
              + " into a field of type " + field.getType(), ex);
          ExceptionHelper.handleException(component, TABLE_RENDERING_ERROR, exception);
          // Storage failures are reported and still count as a change, so setValueAt refreshes the
          // cell.
          return true;
        }
      }
    }
    catch (IndexOutOfBoundsException ex) {
      // A negative index reaches this handler; it is reported and the method returns false.
      WidgetRenderingException exception = new WidgetRenderingException("Error in finding a element with index " + index
          + " in " + entry, ex);
      ExceptionHelper.handleException(component, TABLE_RENDERING_ERROR, exception);
    }

    return false;
  }

  /**
   * Default name is the name of the corresponding field of the list's member
   * type. Otherwise the column is numbered A,B,C...
   */
  @Override
  public String createDefaultColumnName(int modelColumnIndex)
  {
    int pos = modelColumnIndex;
    if (fList != null) {
      // A model index below the member type's visible field count takes that field's name.
      IIvyClass<?> type = getIvyScriptClassRepository().getIvyClassForMetaType(fList.getMemberType());
      java.util.List<IIvyField> fields = getDefaultIvyScriptFields(type);
      if (pos < fields.size()) { // Is a bean

        return fields.get(pos).getName();
      }
    }
    // unnamed - generate column name
    String result = "";
    int i = pos;
    
    // Bijective base-26 naming: 0 gives A, 25 gives Z, 26 gives AA (26 % 26 = 0 gives A, then 26 /
    // 26 - 1 = 0 gives another A), and 27 gives AB.
    while (i >= 0) {
      char t = (char) ('A' + i % 26);
      result = t + result;
      i = i / 26 - 1;
    }
    return result;
  }


}
