/*
 * Stores script variables as name-to-entry maps arranged in a chain of nested block scopes.
 * Lookups, writes and value-factory bindings start in the local table and fall through to the
 * outer context. Each entry keeps a fixed type and a value that is either filled lazily with the
 * type's default or supplied by a value factory. A variable must be declared before it can be set
 * or bound to a factory. Declaring checks only the local table, so an inner block may shadow an
 * outer name.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default implementation for a Ivy script context
 */
public class Context implements IIvyScriptContext
{
  /**
   * Creates a new empty Context
   */
  public Context()
  {
    objectTable = new HashMap<String, Entry>();
  }

  /**
   * Creates a nested scope. The outer chain is checked for cycles only when assertions are
   * enabled.
   */
  public Context(Context _outerContext)
  {
    this();
    setOuterContext(_outerContext);
  }

  /**
   * Holds only the variables declared in this scope; outer ones are reached through outerContext.
   */
  private HashMap<String, Entry> objectTable;
  private Context outerContext;

  /**
   * Holds a variable's declared type, which never changes, and its current value. A null value
   * means not yet set and is replaced by the type's default when read.
   */
  public static class Entry
  {
    final IIvyClass<?> type;
    private Object value;

    Entry(IIvyClass<?> _type)
    {
      assert _type != null: "Type must not be null.";
      type = _type;
    }

    Object getValue()
    {
      // If the default for the type is itself null, the field stays null and the default is looked
      // up again on the next read.
      if(value == null)
      {
        value = IvyDefaultValues.getDefaultObject(type.getJavaClass());
      }
      return value;
    }

    Object getValueInitialized()
      throws IvyScriptInitializationException
    {
      value = getValue();
      // Creates a new auto-initialized instance only when neither a value nor a default exists. It
      // is stored, so later reads return the same object.
      if (value == null)
      {
        value = type.newAutoInitializedInstance();
      }
      return value;
    }

    void setValue(Object _value)
      throws IvyScriptCastException
    {
      // The value is first converted to the declared type. A null result is accepted, and on the
      // next read it is replaced by the type's default.
      _value = type.castInto(_value);
      if (_value != null && !type.isInstance(_value))
      {
        throw new IvyScriptCastException(_value, type);
      }
      value = _value;
    }

  }

  /**
   * Base for entries whose value comes from a factory. The constructor copies only the type, so
   * any value already stored in the replaced entry is dropped. Writes throw the unchecked
   * UnsupportedOperationException, which setObject passes on to its caller.
   */
  private static abstract class ValueFactoryEntry extends Entry
  {
    protected IValueFactory valueFactory;

    protected ValueFactoryEntry(Entry _originalEntry, IValueFactory _valueFactory)
    {
      super(_originalEntry.type);
      valueFactory = _valueFactory;
    }

    /**
     * @throws UnsupportedOperationException as this is a dynamic entry
     */
    @Override
    void setValue(Object value)
      throws IvyScriptCastException
    {
      throw new UnsupportedOperationException("Write-access not supported on dynamic variables (provided by a value factory)");
    }
  }

  private static class LazyValueEntry extends ValueFactoryEntry
  {
    private Object lazyValue = null;
    private boolean valueCreated = false;

    private LazyValueEntry(Entry _originalEntry, IValueFactory _valueFactory)
    {
      super(_originalEntry, _valueFactory);
    }

    @Override
    Object getValue()
    {
      // The factory is asked only once, even when it returns null. After that, a null result falls
      // back to the type default.
      if(!valueCreated)
      {
        valueCreated = true;
        lazyValue =  valueFactory.createValue(this.type.getJavaClass());
      }
      if(lazyValue == null)
      {
        return super.getValue();
      }
      else
      {
        return lazyValue;
      }
    }
  }

  private static class ActiveValueEntry extends ValueFactoryEntry
  {
    private ActiveValueEntry(Entry _originalEntry, IValueFactory _valueFactory)
    {
      super(_originalEntry, _valueFactory);
    }

    @Override
    Object getValue()
    {
      // The factory is asked again on every read, so each read may see a different value.
      Object activeValue = valueFactory.createValue(this.type.getJavaClass());
      if(activeValue == null)
      {
        return super.getValue();
      }
      else
      {
        return activeValue;
      }
    }
  }

  @Override
  public Object getObject(String name)
    throws IvyScriptVariableNotFoundException
  {
    Entry entry = getEntry(name);
    if (entry != null)
    {
      return entry.getValue();
    }

    throw new IvyScriptVariableNotFoundException(name);
  }

  @Override
  public Object getObjectInitialized(String name)
    throws IvyScriptInitializationException, IvyScriptVariableNotFoundException
  {
    Entry entry = getEntry(name);
    if (entry != null)
    {
      return entry.getValueInitialized();
    }

    throw new IvyScriptVariableNotFoundException(name);
  }


  /**
   * Uses the same innermost-first lookup as getObject but returns null for an unknown name instead
   * of throwing. A declared variable whose value and default are both null also yields null.
   */
  @Override
  public final Object getObjectOrNull(String name)
  {
    Entry entry = getEntry(name);
    if (entry != null)
    {
      return entry.getValue();
    }
    return null;
  }



  @Override
  public boolean hasVariable(String name)
  {
    return objectTable.containsKey(name)
            || (outerContext != null && outerContext.hasVariable(name));
  }

  @Override
  public void setObject(String name, Object value)
    throws IvyScriptVariableNotFoundException, IvyScriptCastException
  {
    // Writes go to the innermost scope that declares the name. The local table is checked before
    // the call is delegated outward, and the exception is thrown only when no scope in the chain
    // has the name.
    Entry entry = objectTable.get(name);
    if (entry != null)
    {
      entry.setValue(value);
    }
    else
    {
      if (outerContext != null)
      {
        outerContext.setObject(name, value);
        return;
      }
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  @Override
  public void setLazyValueFactory(String name, IValueFactory valuefactory)
    throws IvyScriptException
  {
    if (valuefactory == null)
    {
      throw new NullPointerException("The value factory must not be null.");
    }

    Entry entry = objectTable.get(name);
    if (entry != null)
    {
      // Replaces the entry in the scope that declares the name, so the binding is seen from every
      // inner context that chains to this one.
      objectTable.put(name, new LazyValueEntry(entry, valuefactory));
    }
    else
    {
      if (outerContext != null)
      {
        outerContext.setLazyValueFactory(name, valuefactory);
        return;
      }
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  @Override
  public void setActiveValueFactory(String name, IValueFactory valuefactory)
    throws IvyScriptException
  {
    if (valuefactory == null)
    {
      throw new NullPointerException("The value factory must not be null.");
    }

    Entry entry = objectTable.get(name);
    if (entry != null)
    {
      // Works like the lazy binding, except that the factory is consulted on every read rather
      // than once.
      objectTable.put(name, new ActiveValueEntry(entry, valuefactory));
    }
    else
    {
      if (outerContext != null)
      {
        outerContext.setActiveValueFactory(name, valuefactory);
        return;
      }
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  @Override
  public void declareVariable(String name, IIvyClass<?> type)
    throws IvyScriptVariableAlreadyDeclaredException
  {
    if(type == null)
    {
      throw new NullPointerException("The variable type for variable "+name+" must not be null.");
    }
    // Only the local table is checked, so a name from an outer scope can be declared again here
    // and shadows it.
    if (objectTable.get(name) != null)
    {
      throw new IvyScriptVariableAlreadyDeclaredException(name);
    }
    objectTable.put(name, new Entry(type));
  }

  @Override
  public void declareVariables(IVariable[] variables)
    throws IvyScriptVariableAlreadyDeclaredException
  {
    // Stops at the first duplicate name. Variables declared before it stay declared.
    for (IVariable var: variables)
    {
      declareVariable(var.getName(), var.getType());
    }
  }

  /**
   * Sets the context where to look for any values. This context represents the
   * outer block of this block. Example:
   * {@code
   * String x;
   * do
   * {
   *      String y;
   *      // x and y are declared
   * }
   * // only x is declared
   * }
   *
   * @param _outerContext outer context of this block
   */
  final void setOuterContext(Context _outerContext)
  {
    assert !checkCyclic(_outerContext): "You must not have cyclic contexts";
    outerContext = _outerContext;
  }

  /**
   * Walks the outer chain starting at ctx and returns true if this context appears in it, which
   * means linking it as the outer context would form a loop.
   */
  private final boolean checkCyclic(IIvyScriptContext ctx)
  {
    if (ctx == null)
    {
      return false;
    }
    if (ctx == this)
    {
      return true;
    }
    if (ctx.getOuterContext() == null)
    {
      return false;
    }
    return checkCyclic(ctx.getOuterContext());

  }

  public String getContentAsString()
  {
    Context ctx = this;
    // Entries of every scope are collected, so a shadowed name appears once for each scope that
    // declares it.
    ArrayList<Map.Entry<String, Context.Entry>> entryList = new ArrayList<Map.Entry<String, Context.Entry>>();
    do
    {
      entryList.addAll(ctx.objectTable.entrySet());
      ctx = ctx.outerContext;
    } while (ctx != null);

    // Collections.sort is stable, so entries whose names are equal ignoring case keep their
    // inner-first order.
    Collections.sort(entryList, new Comparator<Map.Entry<String, Context.Entry>>()
    {
      @Override
      public int compare(Map.Entry<String, Context.Entry> e1, Map.Entry<String, Context.Entry> e2)
      {
        return e1.getKey().compareToIgnoreCase(e2.getKey());
      }
    });
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Context.Entry> me: entryList)
    {
      sb.append(me.getKey());
      sb.append(':');
      sb.append(me.getValue().type.getName());
      sb.append(" = ");
      // Reading the value here can invoke a value factory or fill in a default, exactly as a
      // script read would.
      sb.append(me.getValue().getValue());
      sb.append('\n');
    }

    return sb.toString();
  }


  @Override
  public Context clone()
  {
    try
    {
      Context clone = (Context)super.clone();
      // The map is copied but its Entry objects are shared, so setting a value in the clone also
      // changes it in the original.
      clone.objectTable = new HashMap<String, Entry>(objectTable);
      if(outerContext != null)
      {
        // The outer chain is cloned recursively, giving each level its own map, although those
        // entries are shared as well.
        clone.outerContext = outerContext.clone();
      }
      return clone;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException("Could not clone the context.", ex);
    }
  }


  @Override
  public IIvyScriptContext getOuterContext()
  {
    return outerContext;
  }

  @Override
  public List<String> getVariableNames()
  {
    List<String> variableNames = new ArrayList<String>(objectTable.size());
    if (outerContext != null)
    {
      // Outer names come first. A shadowed name therefore appears twice in the result.
      variableNames.addAll(outerContext.getVariableNames());
    }
    variableNames.addAll(objectTable.keySet());
    return variableNames;
  }

  @Override
  public List<String> getVariableNamesOfCurrentContext()
  {
    // Returns a snapshot of local names only. Later declarations do not appear in it, and the list
    // cannot be modified.
    return Collections.unmodifiableList(new ArrayList<String>(objectTable.keySet()));
  }

  private Map<String, IIvyClass<?>> getNamesToTypes()
  {
    Map<String, IIvyClass<?>> map;
    if (outerContext != null)
    {
      // Outer scopes fill the map first, so local entries overwrite them and each name maps to the
      // type of its innermost declaration.
      map = outerContext.getNamesToTypes();
    }
    else
    {
      map = new HashMap<String, IIvyClass<?>>();
    }
    for (Map.Entry<String, Entry> entry : objectTable.entrySet())
    {
      String name = entry.getKey();
      IIvyClass<?> type = entry.getValue().type;
      map.put(name, type);
    }
    return map;
  }

  public Entry getEntry(String name)
  {
    // Searches the innermost scope first, so a shadowing declaration wins. Returns null when no
    // scope declares the name.
    Entry entry = objectTable.get(name);
    if (entry != null)
    {
      return entry;
    }
    if (outerContext != null)
    {
      return outerContext.getEntry(name);
    }
    return null;
  }


  @Override
  public List<Variable> getVariables()
  {
    Map<String, IIvyClass<?>> map = getNamesToTypes();
    // The order follows the HashMap iteration and is therefore unspecified.
    List<Variable> result = new ArrayList<Variable>(map.size());
    for (Map.Entry<String, IIvyClass<?>> entry : map.entrySet())
    {
      result.add(new Variable(entry.getKey(), entry.getValue()));
    }
    return result;

  }

  @Override
  public IIvyClass<?> getVariableTypeOrNull(String variableName)
  {
    Entry entry = getEntry(variableName);
    if (entry != null)
    {
      return entry.type;
    }
    else
    {
      return null;
    }
  }

  @Override
  public IIvyClass<?> getVariableType(String variableName)
    throws IvyScriptVariableNotFoundException
  {
    Entry entry = getEntry(variableName);
    if (entry != null)
    {
      return entry.type;
    }
    throw new IvyScriptVariableNotFoundException(variableName);
  }

  @Override
  public String toString()
  {
    List<String> vars = new ArrayList<String>(objectTable.keySet());
    Collections.sort(vars);
    // Example: local a and b with outer x gives [a,b, [x]]. An empty local scope with outer x
    // gives [, [x]].
    StringBuffer buf = new StringBuffer("[");

    for (String var: vars)
    {
      if (buf.length() > 1)
      {
        buf.append(",");
      }
      buf.append(var);
    }

    if (outerContext != null)
    {
      buf.append(", ");
      buf.append(outerContext.toString());
    }

    buf.append("]");
    return buf.toString();
  }

}
