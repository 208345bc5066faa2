/*
 * Presents a Recordset as a list model whose display string, tooltip and icon for each row come
 * from evaluating script adapters against that row's Record. Display strings are cached per index,
 * and a reverse map leads from each string back to its row. A change listener on the recordset
 * clears these caches and forwards insert, remove and change events as list events. The translator
 * methods convert between displayed strings and row keys, using lazily built key caches when a
 * non-constant key adapter is set and the Record itself otherwise.
 */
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
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.objects.util.RecordsetChangedEvent;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import com.solvozo.base.application.AbstractListModel;
import com.solvozo.base.application.util.ULCIcon;

import java.util.Hashtable;
import java.util.Map;

/** ListModel used by RList to display a  Recordset including Icons.
 */
public class RecordsetListModel extends AbstractListModel 
             implements IListIconProviderModel, ICellWidgetTranslator{

	private static final long serialVersionUID = -7785645876862462528L;

	private Recordset fRecordset;
	private IIvyScriptModelAdapter fModelAdapter;
  private IIvyScriptModelAdapter fToolTipAdapter;
  private IIvyScriptModelAdapter fIconModelAdapter;
  private IIvyScriptModelAdapter fKeyFieldAdapter;
  /**
   * fCache maps a row index to its display string and fDataLookup maps that string back to the
   * index; both are filled only by getElementAt, so reverse lookups find only rows that have
   * already been rendered.
   */
  private Map<Integer, String> fCache = new Hashtable<Integer, String>();
  private Map<String, Integer> fDataLookup = new Hashtable<String, Integer>();
  /**
   * The two key caches are rebuilt together by initializeKeyFields and are used only while
   * fKeyFieldInizialized is true.
   */
  private Map<Integer, Object> keyFieldCacheKey = new Hashtable<Integer, Object>();
  private Map<Object, Integer> keyFieldCacheIndex = new Hashtable<Object, Integer>();
  /**
   * Package-visible flag; clearing it makes the next key lookup rebuild both key caches from the
   * whole recordset.
   */
  boolean fKeyFieldInizialized = false;

  private AbstractRecordsetChangeListener fListener = new AbstractRecordsetChangeListener()
  {
    @Override void fireEvent(RecordsetChangedEvent fEvent)
    {
      // Every event type drops the cached strings and key caches first, because inserts and
      // removals shift row indexes and any change can alter the evaluated values.
      fCache.clear();
      fDataLookup.clear();
      fKeyFieldInizialized = false;
      switch(fEvent.getType())
      {
      case INSERTED:
        fireIntervalAdded(RecordsetListModel.this, fEvent.getFirstRow(), fEvent.getLastRow());
        break;
      case REMOVED:
        fireIntervalRemoved(RecordsetListModel.this, fEvent.getFirstRow(), fEvent.getLastRow());
        break;
      case CHANGED_CELL:
      case CHANGED_ROW:
        fireContentsChanged(RecordsetListModel.this, fEvent.getFirstRow(), fEvent.getLastRow());
        break;
      case CHANGED_ALL:
      case CHANGED_STRUCTURE:
        // Whole-list events report the range from 0 to size minus one, which becomes 0 to -1 when
        // the recordset is empty.
        fireContentsChanged(RecordsetListModel.this, 0, getSize() - 1);
        break;
      default:
        assert(false) : "Unexpected type "+fEvent.getType();
      }
    }
  };

	/**
	 * @param aRecordset must not be null
	 * @param dataAdapter must not be null, but {@link NullIvyScriptModelAdapter} is allowed
	 * @param iconModelAdapter must not be null, but {@link NullIvyScriptModelAdapter} is allowed
	 * @param toolTipAdapter must not be null, but {@link NullIvyScriptModelAdapter} is allowed
	 * @param keyFieldAdapter must not be null, but {@link NullIvyScriptModelAdapter} is allowed
	 */
	protected RecordsetListModel(Recordset aRecordset, IIvyScriptModelAdapter dataAdapter, IIvyScriptModelAdapter iconModelAdapter, IIvyScriptModelAdapter toolTipAdapter, IIvyScriptModelAdapter keyFieldAdapter)
	{
		assert(aRecordset != null) : "Parameter recordset must not be null";
		assert(dataAdapter != null) : "Parameter adapter must not be null";
		assert(iconModelAdapter != null) : "Parameter iconAdapter must not be null";
		assert(toolTipAdapter != null) : "Parameter iconAdapter must not be null";
		assert(keyFieldAdapter != null) : "Parameter keyFieldAdapter must not be null";
    fRecordset = aRecordset;			
		fModelAdapter = dataAdapter;	
		fToolTipAdapter = toolTipAdapter;
		fIconModelAdapter = iconModelAdapter;
		fKeyFieldAdapter = keyFieldAdapter;
		
		// Asserts may be disabled at runtime, so a null recordset still gets no listener and
		// getSize reports 0.
		if (fRecordset != null)
			fRecordset.addRecordsetChangeListener(fListener);
	}
	
	// implementation of AbstractListModel

	public Object getElementAt(int index)
	{
	  // A cached string is returned without evaluating the adapter again, so padded duplicates
	  // keep the same text on every call.
	  if(fCache.containsKey(index))
	  {
	    return fCache.get(index);
	  }
		if (index < getSize())
		{
			Record record = fRecordset.getAt(index);
			if (record != null)
			{
				try
				{
					Object value = fModelAdapter.evaluateModelValue(record);
					String stringValue;
          if(value != null)
          {
            stringValue = value.toString();
          }
					else
					{
					  stringValue = "";
					}
          // make the displayed value unique so it can be mapped back to its row
          while(fDataLookup.containsKey(stringValue))
          {
            // Duplicates are made unique by appending spaces, e.g. two rows showing "A" render as
            // "A" and "A " in the order they are first requested, so the padded row depends on
            // render order.
            stringValue = stringValue+" ";
          }
          fCache.put(index, stringValue);
          fDataLookup.put(stringValue, index);
          // A newly computed display string marks the key caches stale so they are rebuilt on the
          // next key lookup.
          fKeyFieldInizialized = false;
          return stringValue;
				}
				catch (IvyScriptException ex)
        {
          String msg = "Could not evaluate value for table at ["+index+"]";
          WidgetRenderingException exception = new WidgetRenderingException(msg, ex);
          ExceptionHelper.handleException(this, "List/Combo rendering error at ["+index+"]", exception);
          // The error text is returned without being cached or added to the lookup, so a later
          // call evaluates the row again.
          return "Error: "+ex.getMessage(); 
        }
			}
		}
		return null;
	}

	@Override
	public String getToolTipAt(int aIndex)
	{
		if (aIndex<getSize() && aIndex>=0)
		{
			Record lRec = fRecordset.getAt(aIndex);
			if (lRec != null)
			{
				try
				{
					Object lTooltipObj = fToolTipAdapter.evaluateModelValue(lRec);
					// A null tooltip result is passed on as null rather than as an empty string.
					String lToolTip = lTooltipObj!=null?lTooltipObj.toString():null;
					return lToolTip;
				}
				catch (IvyScriptException ex)
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate tooltip at ["+aIndex+"]", ex);
          ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
          return "Error: "+ex.getMessage(); 
        }
			}
		}
		return null;
	}

	@Override
	public ULCIcon getIconAt(int aIndex)
	{
		if(aIndex<0 || aIndex>=getSize())
		{
			return null;
		}
		Record lRec = fRecordset.getAt(aIndex);
		if (lRec != null)
		{
		  String iconCmsUri = "";
			try
			{
			  // A non-String result raises ClassCastException, which the broad catch handles along
			  // with provider failures, reporting the error and returning no icon; iconCmsUri
			  // starts as "" so the message still has a value if evaluation fails.
			  iconCmsUri = (String)fIconModelAdapter.evaluateModelValue(lRec);
			  IconProviderManager manager = IconProviderManager.getInstance();
			  IIconProvider iconProvider = manager.getIconProvider();
			  return iconProvider.getUlcIcon(iconCmsUri);
			}
			catch (Exception ex)
      {
			  String message = "Could not evaluate icon ("+iconCmsUri+")for table at ["+aIndex+"]";
        WidgetRenderingException exception = new WidgetRenderingException(message, ex);
        ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
        return null; 
      }
		}
		return null;
	}

	@Override
	public int getSize()
	{
		if (fRecordset != null)
		{
			return fRecordset.size();
		}		
		return 0;
	}
	
	// other methods
		
	public Recordset getRecordset()
	{
		return fRecordset;
	}

  public void setRecordset(Recordset aRecordset)
  {
    // Setting the same instance keeps the current listener registration and only asks the listener
    // to fire its events.
    if(fRecordset == aRecordset)
    {
      fListener.fireEvents();
    }
    else
    {
    	if (fRecordset != null)
    	{
        fRecordset.removeRecordsetChangeListener(fListener);
        // The old rows are announced as removed before the new ones are added; the size check
        // avoids an invalid 0 to -1 interval.
        if (fRecordset.size() > 0)
        {
          fireIntervalRemoved(this, 0, fRecordset.size() - 1);
        }
    		fRecordset = null;
    	}
      fCache.clear();
      fDataLookup.clear();
      fKeyFieldInizialized = false;
    	fRecordset = aRecordset;
      // Events the listener has cached are discarded so nothing pending from the old recordset is
      // delivered after the switch.
      fListener.getCachedEvents().clear();
      if (fRecordset != null)
    	{
        fRecordset.addRecordsetChangeListener(fListener);
        if(fRecordset.size() > 0)
        {
          fireIntervalAdded(this, 0, fRecordset.size() - 1);
        }
    	}
    }
  }
  
	/**
	 * Detaches the change listener without clearing any state; afterwards the model no longer
	 * follows changes to the recordset.
	 */
	public void unregisterListener()
  {
	  if(fRecordset != null)
	  {
	    fRecordset.removeRecordsetChangeListener(fListener);
	  }
  }
	
	/**
	 * Create a new {@link RecordsetListModel}
	 * @param aRecordset
	 * @param engine
	 * @param instruction optional instruction used for getting the displayed value of a record
	 * @param iconInstruction optional instruction used for getting the icon of a record
	 * @param toolTipInstruction optional instruction used for getting the tool tip of a record
	 * @param keyFieldInstruction optional instruction used for a unique key field per record
	 * @return the new instance of {@link RecordsetListModel}
	 * @throws IvyScriptParserException parsing error
	 */
	public static RecordsetListModel createRecordsetListModel(Recordset aRecordset,
			IIvyScriptEngine engine, String instruction, String iconInstruction, String toolTipInstruction, String keyFieldInstruction)
			throws IvyScriptParserException
	{
		return new RecordsetListModel(aRecordset, 
			      createModelAdapter(engine, instruction, IvyScriptModelAdapter.AdapterType.LABEL), 
	          createModelAdapter(engine, iconInstruction, IvyScriptModelAdapter.AdapterType.ICON),
			      createModelAdapter(engine, toolTipInstruction, IvyScriptModelAdapter.AdapterType.TOOLTIP),
			      createModelAdapter(engine, keyFieldInstruction, IvyScriptModelAdapter.AdapterType.KEY_FIELD));
	}

  /**
   * Helper method for creating {@link IIvyScriptModelAdapter}
   * @param engine
   * @param instruction
   * @param type
   * @return not null
   * @throws IvyScriptParserException
   */
  protected static IIvyScriptModelAdapter createModelAdapter(IIvyScriptEngine engine, String instruction, IvyScriptModelAdapter.AdapterType type) throws IvyScriptParserException
  {
    assert(type != null) : "Parameter type must not be null";
    IIvyScriptClassRepository repository = engine.getClassRepository().getThreadLocalClassRepository();
    String parseInstruction = instruction;
    // A blank or null instruction yields a NullIvyScriptModelAdapter for icon, tooltip and key
    // adapters, but labels fall back to the record's toString so every row still shows text.
    if (parseInstruction == null || parseInstruction.trim().length() == 0)
    {
      if (!type.equals(IvyScriptModelAdapter.AdapterType.LABEL))
        return new NullIvyScriptModelAdapter();
      else
        parseInstruction = "result = record.toString()";
    }
    IIvyScriptInstruction instr = engine.parse(parseInstruction);
    
    // The script sees the input record variable and writes its output to an Object variable named
    // result, which the factory reads back after evaluation.
    Variable[] variables = new Variable[] 
      { IvyScriptProcessVariables.RECORD.getVariable(repository, IvyScriptProcessVariableHelp.HelpContext.WIDGET_CONFIG), 
        new Variable("result", repository.getObjectClass())};

    return IvyScriptModelAdaperFactory.create(engine, instr, "result", variables, IvyScriptProcessVariables.RECORD.getVariableName());
  }
  
  /**
   * Find a row for the given value
   * @param value
   * @return the row index, or -1 if the value is unknown
   */
  public int getRowForValue(Object value)
  {
    // Matching is exact, including any padding spaces, and works only for strings already produced
    // by getElementAt.
    Integer integer = fDataLookup.get(value);
    if(integer == null)
    {
      return -1;
    }
    return integer;
  }

  @Override
  public Object translateUlcToCellObject(Object pElementString)
  {
    // Null is rejected, whereas a string that was never rendered simply yields null.
    if (pElementString == null) throw new IllegalArgumentException("Parameter elementString must not be null");
    
    Integer index = fDataLookup.get(pElementString);
    if (index!=null)
      return findKeyFieldAt(index);
    
    return null;
  }

  @Override
  public Object translateCellToUlcObject(Object pElementObject)
  {
    if (pElementObject == null) throw new IllegalArgumentException("Parameter object must not be null");
    // The key is mapped to its row and then to that row's display string, which may be evaluated
    // on demand.
    int index = findIndexWithFieldKey(pElementObject);
    if(index>=0)
    {
      return getElementAt(index);
    }
    // A key with no matching row is shown by its own toString.
    return pElementObject.toString();
  }
  
  @Override
  public String getToolTipForKey(Object pKey)
  {
    if (pKey==null) return null;
    
    int index = findIndexWithFieldKey(pKey);
    if (index>=0)
    {
      return getToolTipAt(index);
    }
    return null;
  }
  
  @Override
  public ULCIcon getIconForKey(Object pKey)
  {
    if (pKey==null) return null;
    
    int index = findIndexWithFieldKey(pKey);
    if (index>=0)
    {
      return getIconAt(index);
    }
    return null;
  }
  
  public int findIndexWithFieldKey(Object pKeyValue) 
  {
    if (pKeyValue==null) return -1;
    
    // A non-constant key adapter uses the computed key caches; otherwise only a Record instance
    // can be located, through the recordset's indexOf.
    if(fKeyFieldAdapter != null && !fKeyFieldAdapter.isConstant()) 
    {
      if(!fKeyFieldInizialized) 
      {
        initializeKeyFields();
      }
      if(keyFieldCacheIndex.containsKey(pKeyValue)) 
      {
        return keyFieldCacheIndex.get(pKeyValue);
      }
      return -1;
    }
    else if(pKeyValue instanceof Record)
    {
      return fRecordset.indexOf((Record)pKeyValue);
    }
    return -1;
  }
  
  public Object findKeyFieldAt(int pIndex) 
  {
    // A negative index is accepted only when asserts are disabled; the non-constant branch then
    // finds no cached key and returns null.
    assert(pIndex >= 0) : "Index must be > 0, but was "+pIndex;
    
    if(fKeyFieldAdapter != null && !fKeyFieldAdapter.isConstant()) 
    {
      if(!fKeyFieldInizialized) 
      {
        initializeKeyFields();
      }
      return keyFieldCacheKey.get(pIndex);
    }
    else 
    {
      // Without a non-constant key adapter the Record at the index serves as its own key.
      return fRecordset.getAt(pIndex);
    }
  }

  /**
   * Evaluates the key of every non-null row, storing null keys as "" and keeping index-to-key and
   * key-to-index maps in step.
   */
  private void initializeKeyFields()
  {
    keyFieldCacheIndex.clear();
    keyFieldCacheKey.clear();
    for(int i = 0; i < fRecordset.size(); i++)
    {
      Object record = fRecordset.getAt(i);
      if(record != null) 
      {
        try
        {
          Object keyField = fKeyFieldAdapter.evaluateModelValue(record);
          Object key = keyField != null ? keyField : "";
          if(keyFieldCacheIndex.containsKey(key))
          {
            // A duplicate key aborts the rebuild, e.g. keys 7 and 7 throw at the second row,
            // leaving the maps partly filled and the flag false so the next lookup tries again.
            throw new IllegalStateException("Defined key field must result a unique value. Value '"+key+"' allready exists.");
          }
          keyFieldCacheIndex.put(key, i);
          keyFieldCacheKey.put(i, key);
        }
        catch(IvyScriptException ex) 
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not evaluate field key for table at ["+i+"]", ex);
          // A row whose key script fails is reported and left out, so lookups for it return -1 or
          // null.
          ExceptionHelper.handleException(this, "List/Combo rendering error", exception);
        }
      }
    }
    // The flag is set only after the loop finishes, so an exception thrown above leaves the caches
    // marked stale.
    fKeyFieldInizialized = true;
  }
}
