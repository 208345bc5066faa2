/*
 * Presents a Recordset as table rows and turns each row's Record into cell labels, icons, tooltips
 * and editability by running per-column IvyScript adapters, which the static factory builds from
 * script instructions. To read a cell, getRawValueAt picks a record value by the configured field
 * (a numeric index or a name) or by column position. The column's adapter then evaluates that
 * value together with the record, and an optional cell widget translator converts the result to
 * and from ULC objects. setValueAt writes edits back through Recordset.putField. An inner listener
 * on the current Recordset turns its change events into table model events; setRecordset moves
 * that registration, and unregisterListener detaches it.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.IRichComponent;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.ICellWidgetTableTranslator;
import ch.veltavan.ivy.scripting.ScriptHelper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.RecordsetChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.ulc.shared.validation.SharedValidationConstants;

import com.solvozo.base.application.util.ULCIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * TableModel backed by a Recordset with labels and icons adapted
 * 
 */
public final class RecordsetTableModel extends IvyAbstractTableModel implements
    ITableIconProviderModel
{

  private static final long serialVersionUID = 7697601754505656126L;

  /**
   * Instances come only from createRecordsetTableModel; each adapter array holds one adapter per
   * column, in column order.
   */
  private RecordsetTableModel(Recordset recordset, IRichComponent richComponent,
      ModelConfigurationProps modelConfiguration, IIvyScriptModelAdapter[] adapters,
      IIvyScriptModelAdapter[] iconAdapters, IIvyScriptModelAdapter[] toolTipAdapters,
      IIvyScriptModelAdapter[] editableAdapters, IIvyScriptEngine ivyScriptEngine,
      String panelName, ICellWidgetTableTranslator cellWidgetTranslator)
  {
    // The base class receives the engine's class repository, which later reads fetch again through
    // getIvyScriptClassRepository.
    super(ivyScriptEngine.getClassRepository(), modelConfiguration, richComponent,
        adapters, iconAdapters, toolTipAdapters, editableAdapters);
    fRecordset = recordset;
    fModelConfiguration = modelConfiguration;
    fPanelName = panelName;
    fCellWidgetTranslator = cellWidgetTranslator;
    if (fRecordset != null)
    {
      // fListener is already set here because field initializers run before the rest of the
      // constructor body. A null recordset registers nothing and gives an empty table.
      fRecordset.addRecordsetChangeListener(fListener);
    }
  }

  /**
   * @return the recordset backing this table model
   */
  public Recordset getRecordset()
  {
    return fRecordset;
  }

  @Override
  Object getRawEntryAt(int row)
  {
    // Out-of-range rows, and a missing recordset, yield null rather than an exception.
    if ((fRecordset == null) || (row < 0) || (row >= fRecordset.size()))
    {
      return null;
    }
    return fRecordset.getAt(row);
  }

  @Override
  public int getColumnCount()
  {
    // The column count comes from the label adapters, not the recordset keys. For example, an
    // instruction with three inner instructions gives three columns even if the recordset has five
    // keys.
    return getModelColumnAdapters().length;
  }

  @Override
  public int getRowCount()
  {
    if (fRecordset != null)
    {
      return fRecordset.size();
    }
    return 0;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // If the adapter evaluates to null, or there is no recordset or record, the cell shows an
    // empty string.
    Object internal = getValueAtInternal(rowIndex, columnIndex);
    if (internal != null)
    {
      // it is important to make the object serializable, a ULC string will
      // be returned
      return getValueForULCSerialozation(internal);
    }
    return "";
  }

  @Override
  public String getToolTipAt(int rowIndex, int columnIndex)
  {
    Object internal = getToolTipAtInternal(rowIndex, columnIndex);
    if (internal != null)
    {
      // Any tooltip object is shown as its toString; null means the cell has no tooltip.
      return internal.toString();
    }
    return null;
  }

  private Object getToolTipAtInternal(int rowIndex, int columnIndex)
  {
    Object value = null;
    // Tooltips are evaluated only when the model configuration enables them, so a null
    // configuration disables them.
    boolean isShowToolTipConfig = fModelConfiguration != null
        && fModelConfiguration.isShowToolTipConfiguration();
    if (isShowToolTipConfig && fRecordset != null)
    {
      if (rowIndex < getRowCount() && columnIndex <= getColumnCount())
      {
        value = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());

        Record record = fRecordset.getAt(rowIndex);
        if (record != null)
        {
          try
          {
            // The tooltip adapter sees the whole record and the raw cell value picked by
            // getRawValueAt.
            return getToolTipAdapters()[columnIndex].evaluateModelValue(record,
                value, null);
          }
          catch (IvyScriptException ex)
          {
            WidgetRenderingException exception = new WidgetRenderingException(
                "Could not evaluate tooltip at [" + rowIndex + "," + columnIndex + "]",
                ex);
            ExceptionHelper.handleException(getRichComponent(),
                "Table rendering error", exception);
            // A script failure is reported through ExceptionHelper and does not propagate; its
            // message is shown as the tooltip text instead.
            return "Error : " + ex.getMessage();
          }
        }
      }
    }
    return null;
  }

  /**
   * Gets the value for the specified cell.
   * 
   * @param row
   *          row index of the cell
   * @param column
   *          column index of the cell
   * @return the value for the specified cell
   * 
   */
  public Object getValueAtInternal(int row, int column)
  {
    Object value = null;
    if (fRecordset != null)
    {
      if (row < getRowCount() && column <= getColumnCount())
      {
        value = getRawValueAt(row, column, getIvyScriptClassRepository());
        Record record = fRecordset.getAt(row);
        if (record != null)
        {
          try
          {
            // The column's label adapter computes the displayed value from the record and the raw
            // value.
            Object returnValue = getModelColumnAdapters()[column].evaluateModelValue(
                record, value, null);
            if (fCellWidgetTranslator != null)
            {
              // Translation applies only to cells for which the translator reports a translator,
              // keyed by column and row.
              if (fCellWidgetTranslator.hasTranslator(column, row))
              {
                returnValue = fCellWidgetTranslator.translateCellToUlcObject(column,
                    row, returnValue);
              }
            }
            return returnValue;
          }
          catch (IvyScriptException ex)
          {
            WidgetRenderingException exception = new WidgetRenderingException(
                "Could not evaluate value for table at [" + row + "," + column + "]", ex);
            ExceptionHelper.handleException(getRichComponent(),
                "Table rendering error", exception);
            // A script error does not break rendering: it is reported, and the message becomes the
            // cell text.
            return "Error : " + ex.getMessage();
          }
        }
      }
    }
    return null;
  }

  /**
   * Sets the recordset to be backed by this model
   * 
   * @param recordset
   */
  public void setRecordset(Recordset recordset)
  {
    // Passing the same recordset again keeps the registration and only flushes the listener's
    // cached events.
    if (fRecordset == recordset)
    {
      fListener.fireEvents();
    }
    else
    {
      if (fRecordset != null)
      {
        fRecordset.removeRecordsetChangeListener(fListener);
      }
      fRecordset = recordset;
      // Cached events from the old recordset are dropped so their row ranges are never applied to
      // the new data.
      fListener.getCachedEvents().clear();
      if (fRecordset != null)
      {
        fRecordset.addRecordsetChangeListener(fListener);
      }
      // A full data change is fired because the row count and contents may differ completely.
      fireTableDataChanged();
    }
  }

  /**
   * Unregisters the model listener from the data
   */
  public void unregisterListener()
  {
    if (fRecordset != null)
    {
      fRecordset.removeRecordsetChangeListener(fListener);
    }
  }

  /**
   * Factory method which creates the table model
   * 
   * @param recordset
   * @param richComponent
   * @param ivyScriptEngine
   * @param instruction
   * @param iconInstruction
   * @param toolTipInstruction
   * @param editableInstruction
   * @param modelConfiguration
   * @param panelName
   * @return new RecordsetTableModel
   * @throws IvyScriptParserException
   */
  public static RecordsetTableModel createRecordsetTableModel(Recordset recordset,
      IRichComponent richComponent, IIvyScriptEngine ivyScriptEngine, String instruction,
      String iconInstruction, String toolTipInstruction, String editableInstruction,
      ModelConfigurationProps modelConfiguration, String panelName,
      ICellWidgetTableTranslator cellWidgetTranslator) throws IvyScriptParserException
  {
    // Each of the four adapter arrays is built from its own instruction and type, and each one can
    // throw a parse exception.
    return new RecordsetTableModel(recordset, richComponent, modelConfiguration,
        createModelAdapters(recordset, ivyScriptEngine, instruction,
            IvyScriptModelAdapter.AdapterType.LABEL), createModelAdapters(recordset,
            ivyScriptEngine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
        createModelAdapters(recordset, ivyScriptEngine, toolTipInstruction,
            IvyScriptModelAdapter.AdapterType.TOOLTIP), createModelAdapters(recordset,
            ivyScriptEngine, editableInstruction,
            IvyScriptModelAdapter.AdapterType.EDITABLE), ivyScriptEngine, panelName,
        cellWidgetTranslator);
  }

  /**
   * Builds a default label script that outputs one record field per key. For example, keys "name"
   * and "age" give [result = record.getField("name"), result = record.getField("age")].
   */
  private static String createInstructionForLabelAdapter(Recordset rs)
  {
    String instruction = "[";
    for (String key : rs.getKeys())
    {
      // A length over 1 means at least one entry follows the opening bracket, so a separator is
      // needed.
      if (instruction.length() > 1)
      {
        instruction += ", ";
      }
      instruction += "result = record.getField(\"" + key + "\")";
    }
    instruction += "]";
    return instruction;
  }

  /**
   * Create the column adapers.
   * 
   * @param ivyScriptEngine
   * @param instruction
   * @return the adapers
   * @throws IvyScriptParserException
   */
  protected static IIvyScriptModelAdapter[] createModelAdapters(Recordset recordset,
      IIvyScriptEngine ivyScriptEngine, String instruction,
      IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException
  {

    List<IIvyScriptModelAdapter> adapters = new ArrayList<IIvyScriptModelAdapter>();
    IIvyScriptClassRepository repository = ivyScriptEngine.getClassRepository()
        .getThreadLocalClassRepository();

    String parsingInstruction = instruction;
    // A blank instruction falls back to the recordset keys, so in that case the recordset must not
    // be null.
    if (parsingInstruction == null || parsingInstruction.trim().length() == 0)
    {
      int columnCount = recordset.getKeys().size();
      if (type.equals(IvyScriptModelAdapter.AdapterType.LABEL))
      {
        parsingInstruction = createInstructionForLabelAdapter(recordset);
      }
      else if (type.equals(IvyScriptModelAdapter.AdapterType.ICON)
          || type.equals(IvyScriptModelAdapter.AdapterType.TOOLTIP)
          || type.equals(IvyScriptModelAdapter.AdapterType.EDITABLE))
      {
        // A blank icon, tooltip or editable instruction gets one NullIvyScriptModelAdapter per
        // recordset key instead of parsing anything.
        for (int i = 0; i < columnCount; i++)
        {
          adapters.add(new NullIvyScriptModelAdapter());
        }
        return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
      }
      else
      {
        // Only the four listed adapter types are accepted; any other type fails fast.
        throw new IllegalArgumentException("Type not recognized " + type);
      }
    }

    // The whole instruction is parsed once, and its inner instructions become the columns. For
    // example, a two-element list gives two adapters.
    IIvyScriptInstruction instr = ivyScriptEngine.parse(parsingInstruction);

    IIvyScriptInstruction[] columnInstructions = ScriptHelper.getInnerInstructions(instr);

    // These are the variables visible to every column script: value, record and in, plus result,
    // declared as Object, which carries the script's output.
    Variable[] variables = new Variable[4];
    variables[0] = IvyScriptProcessVariables.VALUE.getVariable(repository.getObjectClass(),
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[1] = IvyScriptProcessVariables.RECORD.getVariable(repository,
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[2] = IvyScriptProcessVariables.IN.getVariable(repository.getObjectClass(),
        IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[3] = new Variable("result", repository.getObjectClass());

    for (IIvyScriptInstruction columnInstruction : columnInstructions)
    {
      // The adapter reads its output from "result" and binds the record, value and in variables by
      // their process-variable names.
      adapters.add(IvyScriptModelAdaperFactory.create(ivyScriptEngine, columnInstruction,
          "result", variables, IvyScriptProcessVariables.RECORD.getVariableName(),
          IvyScriptProcessVariables.VALUE.getVariableName(),
          IvyScriptProcessVariables.IN.getVariableName()));
    }
    return adapters.toArray(new IIvyScriptModelAdapter[adapters.size()]);
  }

  @Override
  public ULCIcon getIconAt(int rowIndex, int columnIndex)
  {
    Object value = null;
    if (fRecordset != null)
    {
      // Only the row is range-checked here; column problems during evaluation fall into the broad
      // catch below.
      if (rowIndex >= 0 && rowIndex < getRowCount())
      {
        value = getRawValueAt(rowIndex, columnIndex, getIvyScriptClassRepository());
        Record record = fRecordset.getAt(rowIndex);
        if (record != null)
        {
          // The URI starts as an empty string so the error message can include it even if
          // evaluation fails before it is assigned.
          String iconCmsUri = "";
          try
          {
            // The icon adapter must yield a String CMS URI. Any other type raises a
            // ClassCastException, which the catch handles, and the cell gets no icon.
            iconCmsUri = (String) getIconAdapters()[columnIndex].evaluateModelValue(
                record, value, null);
            IIconProvider iconProvider = IconProviderManager.getInstance()
                .getIconProvider();
            return iconProvider.getUlcIcon(iconCmsUri);
          }
          catch (Exception ex)
          {
            WidgetRenderingException exception = new WidgetRenderingException(
                "Could not evaluate icon (" + iconCmsUri + ")for table at [" + rowIndex
                    + "," + columnIndex + "]", ex);
            // Icon failures are reported and yield null instead of failing the table rendering.
            ExceptionHelper.handleException(getRichComponent(),
                "Table rendering error", exception);
            return null;
          }
        }
      }
    }
    return null;
  }

  @Override
  public Object getRawValueAt(int rowIndex, int columnIndex,
      IIvyScriptClassRepository classRepos)
  {
    if (fRecordset == null)
    {
      return null;
    }

    // The column's field configuration chooses the source. A numeric text such as "2" reads the
    // third value by position, a name such as "city" reads that field, and an empty or missing
    // setting uses the column index.
    String fieldName = null;
    if (fModelConfiguration != null)
    {
      ModelConfigurationProps columnModelConfiguration = fModelConfiguration
          .getColumnModelConfigurationProps(columnIndex);
      fieldName = columnModelConfiguration.getFieldConfiguration();
    }
    Record record = fRecordset.getAt(rowIndex);
    if (fieldName != null && fieldName.length() > 0)
    {
      try
      {
        int fieldNumber = Integer.parseInt(fieldName);
        return getObjectByIndex(record, fieldNumber);
      } catch (NumberFormatException e)
      {
        // Text that does not parse as a number is taken as a field name.
        return record.getField(fieldName);        
      }
    }
    else
    {
      return getObjectByIndex(record, columnIndex);
    }
  }

  /**
   * Sets the value of the specified cell.
   * 
   * @param aValue
   *          new value for the specified cell
   * @param rowIndex
   *          row index of the cell
   * @param columnIndex
   *          column index of the cell
   * 
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {    
    Object setValue = aValue;
    // IGNORE_VALUE writes nothing; it only tells the recordset that the cell changed, through
    // elementChangedAt.
    if (SharedValidationConstants.IGNORE_VALUE.equals(setValue))
    {
      refreshGui(rowIndex, columnIndex);
      return;
    }
    // Cells that the editable adapters do not allow are left unchanged without any notice.
    if (!isCellEditingAllowed(rowIndex, columnIndex))
    {
      return;
    }

    if (fRecordset == null)
    {
      return;
    }
    
    // Null values skip translation and are written as null.
    if (setValue != null)
    {
      if (fCellWidgetTranslator != null)
      {
        if (fCellWidgetTranslator.hasTranslator(columnIndex, rowIndex))
        {
          setValue = fCellWidgetTranslator.translateUlcToCellObject(columnIndex, rowIndex,
              aValue);
        }
      }
    }

    String fieldName = null;
    if (fModelConfiguration != null)
    {
      ModelConfigurationProps columnModelConfiguration = fModelConfiguration
          .getColumnModelConfigurationProps(columnIndex);
      fieldName = columnModelConfiguration.getFieldConfiguration();
    }

    // Writes resolve the target field by the same rules as getRawValueAt, so an edit lands where
    // the value was read from.
    if (fieldName != null && fieldName.length() > 0)
    {
      setValueWithFieldName(fieldName, rowIndex, setValue);
    }
    else
    {
      setObjectByIndex(fRecordset, rowIndex, columnIndex, setValue);
    }
  }

  private void setValueWithFieldName(String fieldName, int rowIndex, Object setValue)
  {    
    try
    {
      // A numeric field setting is an index into the recordset keys; otherwise the text is used as
      // the field name in the catch fallthrough below.
      int fieldNumber = Integer.parseInt(fieldName);
      setObjectByIndex(fRecordset, rowIndex, fieldNumber, setValue);
      return;
    } catch (NumberFormatException e)
    { // the field name is not a column index
    }
    fRecordset.putField(rowIndex, fieldName, setValue);
  }

  private void refreshGui(int rowIndex, int columnIndex)
  {
    fRecordset.elementChangedAt(rowIndex, columnIndex);
  }

  private Object getObjectByIndex(Record record, int index)
  {
    try
    {
      // An index past the record's values gives null rather than an exception.
      return record.getValues().get(index);
    } catch (IndexOutOfBoundsException e)
    {
      // the record has no value at this index
      return null;
    }
  }

  private void setObjectByIndex(Recordset recordset, int rowIndex, int index, Object value)
  {
    try
    {
      // The column index becomes a field key through the recordset's key list, so a write by index
      // still goes through putField.
      String key = recordset.getKeys().get(index);
      recordset.putField(rowIndex, key, value);
    } catch (IndexOutOfBoundsException ex)
    {
      // An out-of-range index drops the write and logs it. The placeholders {0}, {1} and {2} take
      // the index, the recordset and the panel name.
      MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG).error(
          "IndexOutOfBoundsException in RTable "
              + "on the {2} Panel: finding a element with index {0} in {1}", ex, index,
          recordset, fPanelName);
    }
  }

  /**
   * @see ch.veltavan.ivy.richdialog.widgets.components.models.IvyAbstractTableModel#createDefaultColumnName(int)
   */
  @Override
  public String createDefaultColumnName(int pos)
  {
    // The recordset key serves as the column name when one exists; otherwise the position is used.
    // For example, position 4 with three keys gives "4".
    if (fRecordset != null && fRecordset.getKeys().size() > pos)
    {
      return fRecordset.getKeys().get(pos);
    }
    return pos + ""; //$NON-NLS-1$
  }

  /**
   * Listener which triggers update of the data and layout of the table
   */
  private AbstractRecordsetChangeListener fListener = new AbstractRecordsetChangeListener()
  {

    // Maps each recordset change type to the matching table model event, passing the event's row
    // range through unchanged.
    @Override
    void fireEvent(RecordsetChangedEvent event)
    {
      switch (event.getType())
      {
      case INSERTED:
        fireTableRowsInserted(event.getFirstRow(), event.getLastRow());
        break;
      case REMOVED:
        fireTableRowsDeleted(event.getFirstRow(), event.getLastRow());
        break;
      case CHANGED_CELL:
        // column -1 updates all columns of the row
        fireTableCellUpdated(event.getFirstRow(), -1);
        break;
      case CHANGED_ROW:
        fireTableRowsUpdated(event.getFirstRow(), event.getLastRow());
        break;
      case CHANGED_ALL:
        fireTableDataChanged();
        break;
      case CHANGED_STRUCTURE:
        fireTableStructureChanged();
        break;
      default:
        // An unknown type is flagged only when assertions are enabled; otherwise the event is
        // ignored.
        assert false : "Unexpected type " + event.getType();
      }
    }

  };

  /**
   * May be null; every reader treats null as an empty table.
   */
  private Recordset fRecordset;

  /**
   * May be null, which disables tooltips and per-column field settings.
   */
  private ModelConfigurationProps fModelConfiguration;

  /**
   * Used only to identify the panel in the index error log message.
   */
  private String fPanelName;

  /**
   * Optional; when null, cell values pass through untranslated in both directions.
   */
  private ICellWidgetTableTranslator fCellWidgetTranslator;

}
