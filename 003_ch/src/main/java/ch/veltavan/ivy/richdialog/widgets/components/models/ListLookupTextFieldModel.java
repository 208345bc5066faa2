package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.ListChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import com.valnevo.ulc.community.lookuptextfield.application.AbstractLookupTextFieldModel;

import java.util.Hashtable;
import java.util.Map;

/**
 * This is a lookup text field model for a ivy list. The entries offered by the lookup are based on a ivy script
 * expression that is evaluated for each list entry.
 */
public class ListLookupTextFieldModel extends AbstractLookupTextFieldModel {

  private List<?> fList;
  private IIvyScriptModelAdapter fModelAdapter;

  /**
   * Cache for the entries from list key: index, value: value of entry
   */
  private Map<Integer, String> cache = new Hashtable<Integer, String>();

  /**
   * Cache for data retrieve operation key: String value, value: Index from the list
   */
  private Map<String, Integer> dataLookup = new Hashtable<String, Integer>();

  /**
   * The lookup model has no interval events, so every change type fires the same full data-changed
   * notification after the caches are dropped.
   */
  private AbstractListChangeListener fListener = new AbstractListChangeListener() {
    @Override
    void fireEvent(ListChangedEvent event) {
      cache.clear();
      dataLookup.clear();

      switch (event.getType()) {
        case INSERTED:
          fireLookupTextFieldDataChanged();
          break;
        case REMOVED:
          fireLookupTextFieldDataChanged();
          break;
        case CHANGED:
          fireLookupTextFieldDataChanged();
          break;
        default:
          assert false : new StringBuilder("Unexpected type ").append(event.getType()).toString();
          break;
      }
    }
  };

  /**
   * Creates an instance of this lookup text field model.
   */
  protected ListLookupTextFieldModel(List<?> list, IIvyScriptModelAdapter modelAdapter,
          IIvyScriptModelAdapter iconAdapter, IIvyScriptModelAdapter toolTipAdapter)
  {
    super();
    assert list != null : "Parameter _list must not be null";
    assert modelAdapter != null : "Parameter _modelAdapter must not be null";
    assert iconAdapter != null : "Parameter _iconAdapter must not be null";
    assert toolTipAdapter != null : "Parameter _iconAdapter must not be null";
    fList = list;
    fModelAdapter = modelAdapter;
    // This check only has an effect when assertions are disabled.
    if (fList != null) {
      fList.addListChangeListener(fListener);
    }
  }

  /**
   * Method implemented from the super interface. Retrieves the entry a specific index.
   * 
   * @param index index of the entry
   * @return the label of the entry, or null if there is none
   */
  @Override
  public String getEntryAt(int index) {
    if (this.cache.containsKey(index)) {
      return this.cache.get(index);
    }
    if (index < getSize()) {
      Object entry = fList.get(index);
      if (entry != null) {
        try {
          Object evaluated = this.fModelAdapter.evaluateModelValue(entry);
          String value;
          if (evaluated != null) {
            value = evaluated.toString();
          }
          else {
            // A null evaluation becomes an empty label, which still takes part in the uniqueness
            // check below.
            value = ""; //$NON-NLS-1$
          }
          // check values for unique content
          while (dataLookup.containsKey(value)) {
            value = new StringBuilder(value).append(" ").toString(); //$NON-NLS-1$
          }
          this.cache.put(index, value);
          this.dataLookup.put(value, index);
          return value;
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception = new WidgetRenderingException(
                  new StringBuilder("Could not evaluate value for table at [").append(index).append("]").toString(), ex);
          ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
          // The error text is not cached, so evaluation is retried on the next call.
          return new StringBuilder("Error: ").append(ex.toString()).toString(); //$NON-NLS-1$
        }
      }
    }
    return null;
  }

  /**
   * Method implemented from the super interface. Retrieves the size of the list.
   */
  @Override
  public int getSize() {
    return (this.fList == null) ? 0 : this.fList.size();
  }

  /**
   * Gets the List attribute of the ListLookupTextFieldModel object
   * 
   * @return The List value
   */
  public List<?> getList() {
    return this.fList;
  }

  /**
   * Load a list value into the table This method also performs necessary cleanup work and unregisters all listeners to
   * prevent memory leaks.
   * 
   * @param list the new list
   */
  public void setList(List<?> list) {
    if (this.fList == list) {
      // Same list instance: events the listener has cached are delivered instead of a full
      // refresh.
      this.fListener.fireEvents();
      return;
    }
    if (this.fList != null) {
      this.fList.removeListChangeListener(this.fListener);
    }
    // important: clean the cache!
    cache.clear();
    dataLookup.clear();
    this.fList = list;
    // Events cached from the old list are discarded so they are never replayed against the new
    // one.
    this.fListener.getCachedEvents().clear();
    if (this.fList != null) {
      this.fList.addListChangeListener(this.fListener);
    }
    // Always fires a refresh, even when both the old and new list are null.
    this.fireLookupTextFieldDataChanged();
  }

  /**
   * Cleanup work, unregister listeners.
   */
  public void unregisterListener() {
    if (this.fList != null) {
      this.fList.removeListChangeListener(this.fListener);
    }
  }

  /**
   * Creates and returns an instance of this lookup text field model. Creates the necessary Ivyscript based adapter to
   * access the list. Puts together a simulation structure and compile the script for later use.
   * 
   * @param list the list to bind the lookup text field to
   * @param ivyScriptEngine the engine to run the script
   * @param instruction the ivy script expression to display the label of each list item
   * @param iconInstruction the ivyscript expression that retrieves the icon url
   * @param toolTipInstruction the ivyscript expression that retrieves the tooltip text
   * @return the created model
   * @throws IvyScriptParserException if an expression cannot be parsed
   */
  public static ListLookupTextFieldModel createListLookupTextFieldModel(List<?> list,
          IIvyScriptEngine ivyScriptEngine, String instruction, String iconInstruction, String toolTipInstruction)
          throws IvyScriptParserException
  {
    assert list != null : "Parameter list must not be null";

    IIvyScriptModelAdapter modelAdapter = createModelAdapter(list, ivyScriptEngine, instruction,
            IvyScriptModelAdapter.AdapterType.LABEL);
    IIvyScriptModelAdapter iconAdapter = createModelAdapter(list, ivyScriptEngine, iconInstruction,
            IvyScriptModelAdapter.AdapterType.ICON);
    IIvyScriptModelAdapter toolTipAdapter = createModelAdapter(list, ivyScriptEngine, toolTipInstruction,
            IvyScriptModelAdapter.AdapterType.TOOLTIP);

    return new ListLookupTextFieldModel(list, modelAdapter, iconAdapter, toolTipAdapter);
  }

  protected static IIvyScriptModelAdapter createModelAdapter(List<?> list, IIvyScriptEngine ivyScriptEngine,
          String instruction, IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException {

    String strInstruction = instruction;
    if (strInstruction == null || strInstruction.trim().length() == 0) {
      // Only ICON and TOOLTIP get the null adapter. Any other type with a blank instruction falls
      // back to the entry's string form.
      if (type.equals(IvyScriptModelAdapter.AdapterType.ICON)
              || type.equals(IvyScriptModelAdapter.AdapterType.TOOLTIP)) {
        // if there is nothing set for the icon or tooltip we can use the null impl
        return new NullIvyScriptModelAdapter();
      }
      strInstruction = "result = entry.toString()";
    }

    // create structure for result simulation
    IIvyScriptInstruction instr = ivyScriptEngine.parse(strInstruction);

    // create a local variable for the simulation
    Variable[] variables = new Variable[2];
    IIvyClass<?> entryType = ivyScriptEngine.getClassRepository().getIvyClassForMetaType(list.getMemberType());
    variables[0] = IvyScriptProcessVariables.ENTRY.getVariable(entryType,
            IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);

    variables[1] = new Variable("result", ivyScriptEngine.getClassRepository().getObjectClass());

    // compile the script
    return IvyScriptModelAdaperFactory.create(ivyScriptEngine, instr, "result", variables,
            IvyScriptProcessVariables.ENTRY.getVariableName());
  }
}
