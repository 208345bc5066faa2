package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.richdialog.icons.IIconProvider;
import ch.veltavan.ivy.richdialog.icons.IconProviderManager;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.ICellWidgetTranslator;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.compiler.IvyScriptParserException;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.scripting.objects.util.ListChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import com.solvozo.base.application.AbstractListModel;
import com.solvozo.base.application.util.ULCIcon;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * List model over an ivy List whose labels come from an ivy script evaluated per entry. Labels are
 * cached and kept unique, so a displayed string maps back to exactly one index.
 */
public class ListListModel extends AbstractListModel implements IListIconProviderModel, ICellWidgetTranslator {

  private static final long serialVersionUID = -3433631264788826473L;
  private List<?> fList;
  private IIvyScriptModelAdapter fModelAdapter;
  private IIvyScriptModelAdapter fToolTipAdapter;
  private IIvyScriptModelAdapter fIconAdapter;
  private IIvyScriptModelAdapter fKeyFieldAdapter;

  /**
   * Cache for the entries from _list <br>
   * Key: index<br>
   * value: value of entry
   */
  private Map<Integer, String> cache = new Hashtable<Integer, String>();

  /**
   * Cache for data retrieve operation <br>
   * Key: String value<br>
   * value: Index from the list
   */
  private Map<String, Integer> dataLookup = new Hashtable<String, Integer>();

  /**
   * Key: Index from List<br>
   * Value: key field from entry
   */
  private Map<Integer, Object> keyFieldCacheKey = new Hashtable<Integer, Object>();

  /**
   * Key: key field from entry<br>
   * Value: Index from List
   */
  private Map<Object, Integer> keyFieldCacheIndex = new Hashtable<Object, Integer>();

  /**
   * Identify if the key's are initialized.<br>
   * False if first traverse through the list<br>
   * True when all key entries are retrieved.
   */
  boolean keyFieldInizialized = false;

  /**
   * Any change to the list drops all caches, then forwards the event's index range as the matching
   * interval event.
   */
  private AbstractListChangeListener listener = new AbstractListChangeListener() {

    @Override
    void fireEvent(ListChangedEvent event) {
      // The caches are cleared before the event is fired, so views that re-read in response get
      // fresh labels rather than ones cached for shifted indexes.
      cache.clear();
      dataLookup.clear();
      // The key maps are not cleared here. The flag makes the next key lookup rebuild them, and
      // initializeKeyFields clears them first.
      keyFieldInizialized = false;
      switch (event.getType()) {
        case INSERTED:
          fireIntervalAdded(ListListModel.this, event.getFirstIndex(), event.getLastIndex());
          break;
        case REMOVED:
          fireIntervalRemoved(ListListModel.this, event.getFirstIndex(), event.getLastIndex());
          break;
        case CHANGED:
          fireContentsChanged(ListListModel.this, event.getFirstIndex(), event.getLastIndex());
          break;
        default:
          assert false : new StringBuilder("Unexpected type ").append(event.getType()).toString();
          break;
      }
    }
  };

  /**
   * Create a new basic list list model
   * 
   * @param list list of entries which are displayed
   * @param modelAdapter adapter for the label of single entries in the list
   * @param iconAdapter adapter for the icon of single entries in the list
   * @param toolTipAdapter adapter for the tooltip of single entries in the list
   * @param keyFieldAdapter adapter for the key field of single entries in the list
   */
  protected ListListModel(List<?> list, IIvyScriptModelAdapter modelAdapter, IIvyScriptModelAdapter iconAdapter,
          IIvyScriptModelAdapter toolTipAdapter, IIvyScriptModelAdapter keyFieldAdapter) {
    super();
    assert list != null : "Parameter list must not be null";
    assert modelAdapter != null : "Parameter modelAdapter must not be null";
    assert iconAdapter != null : "Parameter iconAdapter must not be null";
    assert toolTipAdapter != null : "Parameter iconAdapter must not be null";
    assert keyFieldAdapter != null : "Parameter ivyScriptModelAdapter must not be null";
    this.fList = list;
    this.fModelAdapter = modelAdapter;
    this.fIconAdapter = iconAdapter;
    this.fToolTipAdapter = toolTipAdapter;
    this.fKeyFieldAdapter = keyFieldAdapter;
    // This check only has an effect when assertions are disabled.
    if (this.fList != null) {
      this.fList.addListChangeListener(this.listener);
    }
  }

  /***
   * Gets the EntryAt attribute of the ListListModel object
   * <p>
   * The value of elements is cached.<br>
   * If elements exists more than one time, a blank string is added
   * </p>
   * 
   * @param index Description of the Parameter
   * @return The EntryAt value
   */
  public Object getElementAt(int index) {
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
          // Both maps are written together so getRowForValue and translateUlcToCellObject can map
          // this exact label back to its index.
          this.cache.put(index, value);
          this.dataLookup.put(value, index);
          return value;
        }
        catch (IvyScriptException ex) {
          WidgetRenderingException exception = new WidgetRenderingException(
                  new StringBuilder("Could not evaluate value for table at [").append(index).append("]").toString(), ex);
          ExceptionHelper.handleException(this, new StringBuilder("List/Combo rendering error at [").append(index).append("]")
                  .toString(), exception);
          // The error text is neither cached nor put into dataLookup, so evaluation is retried on
          // the next call and the text cannot be translated back.
          return new StringBuilder("Error: ").append(ex.toString()).toString(); //$NON-NLS-1$
        }
      }
    }
    return null;
  }

  /***
   * Gets the tooltip at a specific index
   * 
   * @param index Description of the Parameter
   * @return the tooltip at a specific index
   */
  @Override
  public String getToolTipAt(int index) {
    if (index >= getSize() || index < 0) {
      return null;
    }
    Object entry = this.fList.get(index);
    if (entry != null) {
      try {
        Object evaluated = this.fToolTipAdapter.evaluateModelValue(entry);
        String value;
        if (evaluated != null) {
          value = evaluated.toString();
        }
        else {
          // Unlike the label, a null evaluation yields no tooltip rather than an empty string.
          value = null;
        }
        return value;
      }
      catch (IvyScriptException ex) {
        WidgetRenderingException exception = new WidgetRenderingException(
                new StringBuilder("Could not evaluate tooltip at [").append(index).append("]").toString(), ex);
        ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
        return new StringBuilder("Error: ").append(ex.toString()).toString(); //$NON-NLS-1$
      }
    }
    return null;
  }

  /***
   * Gets the icon at a specific index
   * 
   * @param index Description of the Parameter
   * @return the icon at a specific index
   */
  @Override
  public ULCIcon getIconAt(int index) {
    if (index < 0 || index >= getSize()) {
      return null;
    }
    Object entry = this.fList.get(index);
    if (entry != null) {
      // Starts as an empty string so the error message below has a value even if evaluation throws
      // before assigning.
      String iconCmsUri = ""; //$NON-NLS-1$
      try {
        iconCmsUri = (String) fIconAdapter.evaluateModelValue(entry);
        IIconProvider iconProvider = IconProviderManager.getInstance().getIconProvider();
        return iconProvider.getUlcIcon(iconCmsUri);
      }
      catch (Exception ex) {
        WidgetRenderingException exception = new WidgetRenderingException(
                new StringBuilder("Could not evaluate icon (").append(iconCmsUri).append(")for table at [").append(index)
                        .append("]").toString(), ex);
        ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
        return null;
      }
    }
    return null;
  }

  /***
   * Gets the Size attribute of the ListListModel object
   * 
   * @return The Size value
   */
  @Override
  public int getSize() {
    return (this.fList == null) ? 0 : this.fList.size();
  }

  /**
   * Gets the List attribute of the ListListModel object
   * 
   * @return The List value
   */
  public List<?> getList() {
    return this.fList;
  }

  /**
   * Load a list value into the table This method also performs necessary cleanup work and
   * unregisters all listeners to prevent memory leaks.
   * 
   * @param newList The new List value
   */
  public void setList(List<?> newList) {
    if (this.fList == newList) {
      // Same list instance: events the listener has cached are delivered now instead of a full
      // reload.
      this.listener.fireEvents();
      return;
    }
    // Length of the common prefix of the old and new list. Only the rest is reported as removed
    // and then added. For old [a,b,c] and new [a,b,x,y] the prefix is 2: 2..2 is removed and 2..3
    // is added.
    int startChanged = 0;
    if (this.fList != null) {
      this.fList.removeListChangeListener(this.listener);
      // When the old list still has cached events, no diff is made and no removal is fired.
      // startChanged stays 0, so the whole new list is reported as added.
      if (!this.listener.getCachedEvents().isEmpty()) {
        ExceptionHelper.warn(this, "You try to set a new list to the model. But there are changes on the old list model. "
                + "The GUI shows possibly the old data.");
      }
      else {
        if (newList != null) {
          int smallestListSize = Math.min(this.fList.size(), newList.size());
          while (startChanged < smallestListSize
                  && ObjectUtils.equals(this.fList.get(startChanged), newList.get(startChanged))) {
            ++startChanged;
          }
        }
        // If the prefix covers the whole old list (old [a,b], new [a,b,c]), the range is 2..1 and
        // isValidInterval suppresses it.
        if (this.fList.size() > 0) {
          int endChanged = this.fList.size() - 1;
          // entries from the first difference to the end of the old list are removed
          fireIntervalRemoved(this, startChanged, endChanged);
        }
      }
      this.fList = null;
    }
    // important: clean the cache!
    cache.clear();
    dataLookup.clear();
    keyFieldInizialized = false;
    this.fList = newList;
    // Events cached from the old list are discarded so they are never replayed against the new
    // one.
    this.listener.getCachedEvents().clear();
    if (this.fList != null) {
      this.fList.addListChangeListener(this.listener);
      if (this.fList.size() > 0) {
        int endChanged = this.fList.size() - 1;
        // entries from the first difference to the end of the new list are added
        fireIntervalAdded(this, startChanged, endChanged);
      }
    }
  }

  /**
   * Cleanup work, unregisters all listeners.
   */
  public void unregisterListener() {
    if (this.fList != null) {
      this.fList.removeListChangeListener(this.listener);
    }
  }

  /***
   * Gets the ListListModel attribute of the ListListModel object
   * 
   * @param list Description of the Parameter
   * @param ivyScriptEngine Description of the Parameter
   * @param instruction Description of the Parameter
   * @param iconInstruction the ivyscript expression that retrieves the icon url
   * @param toolTipInstruction the ivyscript expression that retrieves the tooltip text
   * @param widgetKeyInstruction the ivyscript expression that retrieves the key field
   * @return The ListListModel value
   * @throws IvyScriptParserException Description of the Exception
   */
  public static ListListModel createListListModel(List<?> list, IIvyScriptEngine ivyScriptEngine,
          String instruction, String iconInstruction, String toolTipInstruction, String widgetKeyInstruction)
          throws IvyScriptParserException {
    // Builds one compiled adapter per script. Blank icon, tooltip or key scripts give constant
    // null adapters.
    assert list != null : "Parameter list must not be null";

    IIvyScriptModelAdapter modelAdapter = createModelAdapter(list, ivyScriptEngine, instruction,
            IvyScriptModelAdapter.AdapterType.LABEL);
    IIvyScriptModelAdapter iconAdapter = createModelAdapter(list, ivyScriptEngine, iconInstruction,
            IvyScriptModelAdapter.AdapterType.ICON);
    IIvyScriptModelAdapter toolTipAdapter = createModelAdapter(list, ivyScriptEngine, toolTipInstruction,
            IvyScriptModelAdapter.AdapterType.TOOLTIP);
    IIvyScriptModelAdapter keyFieldAdapter = createModelAdapter(list, ivyScriptEngine, widgetKeyInstruction,
            IvyScriptModelAdapter.AdapterType.KEY_FIELD);
    return new ListListModel(list, modelAdapter, iconAdapter, toolTipAdapter, keyFieldAdapter);
  }

  /**
   * Compiles an instruction with the variables entry (typed by the list's member type) and result
   * (Object); result is the value read back. A blank instruction gives a NullIvyScriptModelAdapter
   * for every type except LABEL, which falls back to the entry's string form.
   */
  protected static IIvyScriptModelAdapter createModelAdapter(List<?> list, IIvyScriptEngine ivyScriptEngine,
          String instruction, IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException {

    IIvyScriptClassRepository repository = ivyScriptEngine.getClassRepository().getThreadLocalClassRepository();
    String strInstruction = instruction;
    if (strInstruction == null || strInstruction.trim().length() == 0) {
      if (!type.equals(IvyScriptModelAdapter.AdapterType.LABEL)) {
        // if nothing is set for anything but the label we can use the null impl
        return new NullIvyScriptModelAdapter();
      }
      // if nothing is set for the label, the string form of the list entry is used
      strInstruction = "result=entry.toString()";
    }

    // create structure for result simulation
    IIvyScriptInstruction instr = ivyScriptEngine.parse(strInstruction);

    // create a local variable for the simulation
    Variable[] variables = new Variable[2];
    IIvyClass<?> entryType = repository.getIvyClassForMetaType(list.getMemberType());

    variables[0] = IvyScriptProcessVariables.ENTRY.getVariable(entryType,
            IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG);
    variables[1] = new Variable("result", repository.getObjectClass());

    // compile the script
    return IvyScriptModelAdaperFactory.create(ivyScriptEngine, instr, "result", variables,
            IvyScriptProcessVariables.ENTRY.getVariableName());
  }

  /***
   * Fires that the entries in the passed index range have been removed
   * <p>
   * Nothing is fired if the range is invalid.
   * </p>
   * 
   * @param source source of the event
   * @param firstIndex first index of the range
   * @param lastIndex last index of the range
   */
  @Override
  public void fireIntervalRemoved(Object source, int firstIndex, int lastIndex) {
    // The override drops empty or negative ranges, such as those setList produces for empty lists
    // or an unchanged prefix.
    if (isValidInterval(firstIndex, lastIndex)) {
      super.fireIntervalRemoved(source, firstIndex, lastIndex);
    }
  }

  /***
   * Fires that the entries in the passed index range have been added
   * <p>
   * Nothing is fired if the range is invalid.
   * </p>
   * 
   * @param source source of the event
   * @param firstIndex first index of the range
   * @param lastIndex last index of the range
   */
  @Override
  public void fireIntervalAdded(Object source, int firstIndex, int lastIndex) {
    if (isValidInterval(firstIndex, lastIndex)) {
      super.fireIntervalAdded(source, firstIndex, lastIndex);
    }
  }

  /***
   * Checks whether the range is non-negative and not reversed
   * 
   * @param first first index of the range
   * @param last last index of the range
   * @return true if the range is valid
   */
  private boolean isValidInterval(int first, int last) {
    // first == last is a valid one-element range.
    if (first < 0 || last < 0 || first > last) {
      return false;
    }
    return true;
  }

  /**
   * Finds only labels produced by getElementAt since the last cache clear, including any appended
   * spaces. Otherwise it returns -1.
   */
  public int getRowForValue(Object value) {
    Integer i = this.dataLookup.get(value);
    if (i == null) {
      return -1;
    }
    else {
      return i;
    }
  }

  /**
   * Maps a displayed label to its key field, or to the entry itself when there is no key script.
   * The label must have been produced by getElementAt beforehand.
   */
  @Override
  public Object translateUlcToCellObject(Object elementString) {
    if (elementString == null) {
      throw new IllegalArgumentException("Parameter elementString must not be null");
    }
    Integer index = this.dataLookup.get(elementString);
    assert index != null : "returned index from the data lookup must no be null";
    if (index == null) {
      return null;
    }
    return this.findKeyFieldAt(index);
  }

  /**
   * Maps a key to its displayed label. If no entry has that key, the key's own string form is
   * shown.
   */
  @Override
  public Object translateCellToUlcObject(Object object) {
    if (object == null) {
      throw new IllegalArgumentException("Parameter elementString must not be null");
    }

    int index = this.findIndexWithFieldKey(object);

    if (index >= 0) {
      return this.getElementAt(index);
    }
    return object.toString();
  }

  @Override
  public String getToolTipForKey(Object key) {
    if (key == null) {
      return null;
    }

    int index = this.findIndexWithFieldKey(key);

    if (index >= 0) {
      return this.getToolTipAt(index);
    }
    return null;
  }

  @Override
  public ULCIcon getIconForKey(Object key) {
    if (key == null) {
      return null;
    }

    int index = this.findIndexWithFieldKey(key);

    if (index >= 0) {
      return this.getIconAt(index);
    }
    return null;
  }

  /**
   * With a non-constant key script, the key is looked up in a cache built over the whole list.
   * Otherwise the entries themselves are the keys and are found by list equality.
   */
  public int findIndexWithFieldKey(Object key) {
    if (key == null) {
      return -1;
    }

    if (this.fKeyFieldAdapter != null && !this.fKeyFieldAdapter.isConstant()) {
      if (!this.keyFieldInizialized) {
        initializeKeyFields();
      }

      if (keyFieldCacheIndex.containsKey(key)) {
        return keyFieldCacheIndex.get(key);
      }
      else {
        return -1;
      }
    }

    if (this.getList() == null) {
      return -1;
    }
    return this.getList().indexOf(key);
  }

  /**
   * With a key script, entries that are null or failed evaluation have no key, so this returns
   * null for them.
   */
  public Object findKeyFieldAt(int index) {
    if (this.fKeyFieldAdapter != null && !this.fKeyFieldAdapter.isConstant()) {
      if (!this.keyFieldInizialized) {
        initializeKeyFields();
      }

      return keyFieldCacheKey.get(index);
    }

    return this.getList().get(index);
  }

  /**
   * Initialize the key field cache.
   */
  private void initializeKeyFields() {

    keyFieldCacheIndex.clear();
    keyFieldCacheKey.clear();

    for (int index = 0; index < fList.size(); index++) {
      Object entry = fList.get(index);
      if (entry != null) {
        try {

          Object evaluated = fKeyFieldAdapter.evaluateModelValue(entry);

          Object value;

          if (evaluated != null) {
            value = evaluated;
          }
          else {
            // A null key maps to an empty string because a Hashtable cannot hold null keys. As a
            // result, at most one entry may evaluate to null.
            value = "";
          }

          // Unlike labels, duplicate keys are not made unique: a repeated key aborts the whole
          // build.
          if (keyFieldCacheIndex.containsKey(value)) {
            throw new IllegalStateException(
                    "Defined key field must result a unique value. Value '" + value + "' allready exists.");
          }
          else {
            keyFieldCacheIndex.put(value, index);
            keyFieldCacheKey.put(index, value);
          }
        }
        catch (IvyScriptException ex) {
          // The failing entry gets no key and cannot be found by key afterwards.
          WidgetRenderingException exception = new WidgetRenderingException(
                  new StringBuilder("Could not evaluate field key for table at [").append(index).append("]").toString(), ex);
          ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
        }
      }
    }
    keyFieldInizialized = true;
  }

}
