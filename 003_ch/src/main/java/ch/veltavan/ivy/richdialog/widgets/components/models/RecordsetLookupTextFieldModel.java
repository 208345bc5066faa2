/*
 * Adapts a Recordset to a lookup text field model by evaluating a script adapter against each
 * row's record to get that row's display string. Strings are cached lazily per row index, with a
 * reverse map from string to row that keeps every cached string distinct. A listener on the
 * recordset clears both maps on each change event and tells the field its data changed.
 * setRecordset moves the listener between recordsets, and unregisterListener detaches it. The
 * static factory parses label, icon and tooltip instructions into adapters before the constructor
 * runs.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.RecordsetChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import com.valnevo.ulc.community.lookuptextfield.application.AbstractLookupTextFieldModel;

import java.util.Hashtable;
import java.util.Map;

public class RecordsetLookupTextFieldModel extends AbstractLookupTextFieldModel
{
  private Recordset fRecordset;
  private IIvyScriptModelAdapter fModelAdapter;
  /**
   * Row index to display string, filled only by getEntryAt and emptied on every recordset change
   * or swap.
   */
  private Map<Integer, String> fCache =  new Hashtable<Integer, String>();
  /**
   * Reverse map from display string to row index; its keys decide when a new value must be padded.
   */
  private Map<String, Integer> fDataLookup =  new Hashtable<String, Integer>();

  /**
   * Each listed event type clears both maps and fires the same data-changed notification; an
   * unlisted type trips the assert only when assertions are enabled.
   */
  private AbstractRecordsetChangeListener fListener = new AbstractRecordsetChangeListener() {
    @Override
    void fireEvent(RecordsetChangedEvent event)
    {
      fCache.clear();
      fDataLookup.clear();
      switch(event.getType()) {
        case INSERTED:
          fireLookupTextFieldDataChanged();
          break;

        case REMOVED:
          fireLookupTextFieldDataChanged();
          break;

        case CHANGED_CELL:
        case CHANGED_ROW:
          fireLookupTextFieldDataChanged();
          break;

        case CHANGED_ALL:
        case CHANGED_STRUCTURE:
          fireLookupTextFieldDataChanged();
          break;

        default:
          assert false : "Unexpected type " + event.getType();
          break;
      }
    }
  };

  /**
   * This constructor is for developer internal use only. Do not use this
   * constructor directly but rather use the static factory method
   * createRecordsetLookupTextFieldModel(...).
   * 
   * @param aResultSet
   * @param aModelAdapter
   * @param iconAdapter
   * @param toolTipAdapter
   */
  protected RecordsetLookupTextFieldModel(Recordset aResultSet, IIvyScriptModelAdapter aModelAdapter, IIvyScriptModelAdapter iconAdapter, IIvyScriptModelAdapter toolTipAdapter)
  {
    super();
    assert aResultSet != null : "Parameter recordset must not be null";
    assert aModelAdapter != null : "Parameter adapter must not be null";
    assert iconAdapter != null : "Parameter iconAdapter must not be null";
    assert toolTipAdapter != null : "Parameter iconAdapter must not be null";
    fRecordset = aResultSet;
    fModelAdapter = aModelAdapter;
    if (fRecordset != null) {
      // Without this registration the caches would keep serving stale strings after the recordset
      // changes.
      fRecordset.addRecordsetChangeListener(fListener);
    }
  }

  /**
   * 
   * @see com.valnevo.ulc.community.lookuptextfield.application.AbstractLookupTextFieldModel#getEntryAt(int)
   */
  @Override
  public String getEntryAt(int aRowIndex)
  {
    // A cached row returns at once, so the script runs at most once per row between changes.
    if (fCache.containsKey(aRowIndex)) {
      return fCache.get(aRowIndex);
    }
    else {
      // An index at or past the size, or a null record, falls through to return null.
      if (aRowIndex < getSize()) {
        Record record = fRecordset.getAt(aRowIndex);
        if (record != null) {

          String value = null;
          try {
            Object modelValue = fModelAdapter.evaluateModelValue(record);
            if (modelValue != null) {
              value = modelValue.toString();
            }
            else {
              // A null script result shows as an empty entry rather than null, which would mean no
              // row.
              value = "";
            }
            // pad duplicates with spaces so every entry is unique
            while (fDataLookup.containsKey(value)) {
              // If rows 0 and 1 both evaluate to "Bern", whichever row is asked for first keeps
              // "Bern" and the other becomes "Bern ", so padding follows request order, not row
              // order.
              value += " ";
            }
            fCache.put(aRowIndex, value);
            fDataLookup.put(value, aRowIndex);
          } catch (IvyScriptException ex) {
            WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate value for table at [" + aRowIndex + "]", ex);
            ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
            // The error text is returned but not cached, so each later call evaluates the script
            // again and reports the failure again.
            value = "Error: " + ex.getMessage();
          }
          return value;
        }
      } 
    }
    return null;
  }

  /**
   * @see com.valnevo.ulc.community.lookuptextfield.application.AbstractLookupTextFieldModel#getSize()
   */
  @Override
  public int getSize()
  {
    // fRecordset can be null after setRecordset(null), and a null recordset counts as zero rows.
    if (fRecordset != null) {
      return fRecordset.size();
    } else {
      return 0;
    }
  }

  /**
   * @return the recordset for the model
   */
  public Recordset getRecordset()
  {
    return fRecordset;
  }

  /**
   * @param aResultSet recordset to use as the model
   */
  public void setRecordset(Recordset aResultSet)
  {
    if (fRecordset == aResultSet) {
      // When the same recordset is set again, nothing is re-registered; the work is handed to the
      // listener's fireEvents.
      fListener.fireEvents();
    }
    else {
      if (fRecordset != null) {
        fRecordset.removeRecordsetChangeListener(fListener);
        // Nulling the field before notifying means any size query during that notification sees
        // zero rows.
        fRecordset = null;
        fireLookupTextFieldDataChanged();
      }

      fCache.clear();
      fDataLookup.clear();

      fRecordset = aResultSet;
      // Events cached for the previous recordset are dropped so they cannot be applied to the new
      // one.
      fListener.getCachedEvents().clear();

      if (fRecordset != null) {
        fRecordset.addRecordsetChangeListener(fListener);
      }
      fireLookupTextFieldDataChanged();
    }    
  }
  
  /**
   * fRecordset stays set, so the model can still be read but no longer reacts to changes.
   */
  public void unregisterListener() {
    if (fRecordset != null) {
      fRecordset.removeRecordsetChangeListener(fListener);
    }
  }

  public static RecordsetLookupTextFieldModel createRecordsetLookupTextFieldModel(Recordset aResultSet, IIvyScriptEngine aScriptEngine, String aInstructionString, String iconInstruction, String toolTipInstruction) throws IvyScriptParserException {
    // All three instructions are parsed first, so a parse error in any of them throws before a
    // model exists.
    return new RecordsetLookupTextFieldModel(
      aResultSet,
      createModelAdapter(aScriptEngine, aInstructionString, IvyScriptModelAdapter.AdapterType.LABEL),
      createModelAdapter(aScriptEngine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
      createModelAdapter(aScriptEngine, toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP)
    );
  }

  protected static IIvyScriptModelAdapter createModelAdapter(IIvyScriptEngine aScriptEngine, String aInstructionString, IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException {
    assert type != null : "Parameter type must not be null";
    IIvyScriptModelAdapter adapter;
    String strInstruction = aInstructionString;
    // A blank icon or tooltip instruction gets a NullIvyScriptModelAdapter without parsing; a
    // blank label instruction falls back to the record's toString.
    if (strInstruction == null || strInstruction.trim().length() == 0) {
      if (type.equals(IvyScriptModelAdapter.AdapterType.ICON) || type.equals(IvyScriptModelAdapter.AdapterType.TOOLTIP)) {
        return new NullIvyScriptModelAdapter();
      } else {
        strInstruction = "result = record.toString()";
      }
    }
    
    IIvyScriptInstruction instr = aScriptEngine.parse(strInstruction);
    // The script sees two variables, the current record and an Object-typed result, and the
    // adapter reads the value of "result" after evaluation.
    Variable[] variables = new Variable[2];
    variables[0] = IvyScriptProcessVariables.RECORD.getVariable(aScriptEngine.getClassRepository(),IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[1] = new Variable("result", aScriptEngine.getClassRepository().getObjectClass());
    adapter = IvyScriptModelAdaperFactory.create(aScriptEngine, instr, "result", variables, IvyScriptProcessVariables.RECORD.getVariableName());
    return adapter;
  }
}
