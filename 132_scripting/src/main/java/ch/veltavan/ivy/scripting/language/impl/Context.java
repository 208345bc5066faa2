package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local context
 * <p>
 * Holds typed variables and their values. Variables not found locally are looked up in the outer context.
 * </p>
 * <p>
 * This class is a minimal implementation of the interface IIvyScriptContext.
 * </p>
 * 
 */

public class Context implements IIvyScriptContext {
  /**
   * Holds the variables declared in this scope only. A name not found here is looked up along the
   * outerContext chain.
   */
  private HashMap<String, Entry> objectTable = new HashMap<>();
  private Context outerContext;

  /**
   * Creates an empty local context with no outer context assigned.
   */
  public Context() {}

  /**
   * Creates an empty local context with the assigned outer context.
   * 
   * @param outer
   */

  public Context(Context outer) {
    this();
    setOuterContext(outer);
  }

  /**
   * @param name
   * @return value
   * @throws IvyScriptVariableNotFoundException
   */
  @Override
  public Object getObject(String name) throws IvyScriptVariableNotFoundException {
    Entry entry = getEntry(name);
    if (entry != null) {
      return entry.getValue();
    }
    throw new IvyScriptVariableNotFoundException(name);
  }

  /**
   * Returns the initialized value of a variable declared in an IvyScript. If the variable has not yet been initialized, a new
   * instance of its declared type is created.
   * 
   * @param name
   * @return the initialized value
   * @throws IvyScriptInitializationException
   * @throws IvyScriptVariableNotFoundException
   */
  @Override
  public Object getObjectInitialized(String name)
          throws IvyScriptInitializationException, IvyScriptVariableNotFoundException {
    Entry entry = getEntry(name);
    if (entry != null) {
      return entry.getValueInitialized();
    }
    throw new IvyScriptVariableNotFoundException(name);
  }

  /**
   * Returns the value of a variable.
   * 
   * @param name
   * @return the value of the variable with name or null if it does not exist.
   */
  @Override
  public final Object getObjectOrNull(String name) {
    Entry entry = getEntry(name);
    if (entry != null) {
      return entry.getValue();
    }
    return null;
  }

  /**
   * @see IIvyScriptContext#hasVariable(java.lang.String)
   */
  @Override
  public boolean hasVariable(String name) {
    // && binds tighter than ||, so the outer context is asked only when the name is not local and
    // an outer context exists.
    if (objectTable.containsKey(name) || outerContext != null && outerContext.hasVariable(name)) {
      return true;
    }
    return false;
  }

  /**
   * <p>
   * Sets the value of a variable.
   * </p>
   * <p>
   * The new value is casted into the type of the variable. Values that are not instances of the type after casting result in an
   * exception.
   * </p>
   * 
   * @param name
   * @param value
   * @throws IvyScriptVariableNotFoundException
   * @throws IvyScriptCastException
   */
  @Override
  public void setObject(String name, Object value) throws IvyScriptVariableNotFoundException, IvyScriptCastException {
    // Only the innermost context that declares the name is written, so a local declaration shadows
    // an outer one of the same name.
    Entry entry = objectTable.get(name);
    if (entry != null) {
      entry.setValue(value);
    }
    else if (outerContext != null) {
      outerContext.setObject(name, value);
    }
    else {
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  /**
   * Enables value based on a {@link IValueFactory}.
   * <code>factory.createValue</code> is called once, when the value of the variable is requested the first time. If the factory
   * returns null, the default value of the variable type is used. Write access to the variable is not supported afterwards. To
   * request a new value on every access, use {@link #setActiveValueFactory(String, IValueFactory)}.
   * 
   * @param name
   *          variable name
   * @param factory
   *          value factory to use
   * @throws IvyScriptException
   */
  @Override
  public void setLazyValueFactory(String name, IValueFactory factory)
          throws IvyScriptException {
    if (factory == null) {
      throw new NullPointerException("The value factory must not be null.");
    }
    Entry entry = objectTable.get(name);
    if (entry != null) {
      // The entry is replaced and only its type is kept. A value set earlier is dropped and the
      // variable becomes read-only.
      objectTable.put(name, new LazyValueEntry(entry, factory));
    }
    else if (outerContext != null) {
      outerContext.setLazyValueFactory(name, factory);
    }
    else {
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  /**
   * <p>
   * Enables active value based on a {@link IValueFactory}.
   * </p>
   * 
   * <p>
   * <code>factory.createValue</code> is called each time the value of the variable is requested. If the factory returns null,
   * the default value of the variable type is used. Write access to the variable is not supported afterwards.
   * </p>
   * 
   * @param name
   *          variable name
   * @param factory
   *          value factory to use
   * @throws IvyScriptException
   */
  @Override
  public void setActiveValueFactory(String name, IValueFactory factory)
          throws IvyScriptException {
    if (factory == null) {
      throw new NullPointerException("The value factory must not be null.");
    }
    Entry entry = objectTable.get(name);
    if (entry != null) {
      // As with the lazy factory, any earlier value is dropped, and later setObject calls throw
      // UnsupportedOperationException.
      objectTable.put(name, new ActiveValueEntry(entry, factory));
    }
    else if (outerContext != null) {
      outerContext.setActiveValueFactory(name, factory);
    }
    else {
      throw new IvyScriptVariableNotFoundException(name);
    }
  }

  /**
   * Localy declares a new variable.
   * 
   * @param name
   * @param type
   * @throws IvyScriptVariableAlreadyDeclaredException
   */
  @Override
  public void declareVariable(String name, IIvyClass<?> type) throws IvyScriptVariableAlreadyDeclaredException {
    if (type == null) {
      throw new NullPointerException("The variable type for variable " + name + " must not be null.");
    }
    // Only this context's table is checked, so redeclaring a name from an outer context is allowed
    // and shadows it.
    if (objectTable.get(name) != null) {
      throw new IvyScriptVariableAlreadyDeclaredException(name);
    }
    Entry entry = new Entry(type);
    objectTable.put(name, entry);
  }

  /**
   * Localy declares a variable array.
   * 
   * @param variables
   * @throws IvyScriptVariableAlreadyDeclaredException
   */
  @Override
  public void declareVariables(IVariable[] variables) throws IvyScriptVariableAlreadyDeclaredException {
    // Declaration stops at the first duplicate name. Variables declared before it stay in the
    // table.
    for (IVariable var : variables) {
      declareVariable(var.getName(), var.getType());
    }
  }

  /**
   * Sets the outer context, useful for stacking of evaluation contexts.
   */
  final void setOuterContext(Context outer) {
    // The cycle check runs only when assertions are enabled. A cycle would make getEntry and
    // hasVariable recurse without end.
    assert !checkCyclic(outer) : "You must not have cyclic contexts";
    this.outerContext = outer;
  }

  /**
   * Walks the outer chain starting at ctx and returns true if this context appears in it, meaning
   * the link would close a loop.
   */
  private final boolean checkCyclic(IIvyScriptContext ctx) {
    if (ctx == null)
      return false;
    if (ctx == this)
      return true;
    if (ctx.getOuterContext() == null)
      return false;
    return checkCyclic(ctx.getOuterContext());
  }

  /**
   * Lists the variables of this context and its outer contexts, sorted by name.
   * 
   * @return one line per variable with name, type and value
   */
  public String getContentAsString() {
    IIvyScriptContext ctx = this;
    ArrayList<java.util.Map.Entry<String, Context.Entry>> entryList = new ArrayList<>();
    do {
      // This cast holds because setOuterContext accepts only a Context, so every link in the chain
      // is a Context.
      entryList.addAll(((Context) ctx).objectTable.entrySet());
      ctx = ctx.getOuterContext();
    } while (ctx != null);
    // Sorting ignores case. A shadowed name appears once for each context that declares it.
    Collections.sort(entryList, (e1, e2) -> e1.getKey().compareToIgnoreCase(e2.getKey()));
    StringBuilder sb = new StringBuilder();
    for (java.util.Map.Entry<String, Entry> me : entryList) {
      sb.append(me.getKey());
      sb.append(':');
      sb.append(me.getValue().type.getName());
      sb.append(" = ");
      // getValue can store the type default for an unset entry and runs value factories; a lazy
      // factory runs only once.
      sb.append(me.getValue().getValue());
      sb.append('\n');
    }
    return sb.toString();
  }

  /**
   * Clones this context together with its outer contexts.
   */
  @Override
  public Context clone() {
    try {
      Context clone = (Context) super.clone();
      // The table is copied, so new declarations stay separate. The Entry objects are shared,
      // however, so a value set in either context is seen by both.
      clone.objectTable = new HashMap<>(objectTable);
      if (outerContext != null) {
        // Outer contexts are cloned recursively, giving the clone its own chain of tables.
        clone.outerContext = outerContext.clone();
      }
      return clone;
    }
    catch (CloneNotSupportedException ex) {
      throw new IllegalStateException("Could not clone the context.", ex);
    }
  }

  /**
   * Gives the outer context object.
   */
  @Override
  public IIvyScriptContext getOuterContext() {
    return outerContext;
  }

  /**
   * Retrieve all variables in context (as list)
   * 
   * @return List of variable names
   */
  @Override
  public List<String> getVariableNames() {
    List<String> variableNames = new ArrayList<>(objectTable.size());
    if (outerContext != null) {
      // Outer names come first, and a shadowed name appears twice in the result.
      variableNames.addAll(outerContext.getVariableNames());
    }
    variableNames.addAll(objectTable.keySet());
    return variableNames;
  }

  /**
   * Retrieve the variable names for only the current context
   * 
   * @return List of variable names in the current context
   */
  @Override
  public List<String> getVariableNamesOfCurrentContext() {
    return Collections.unmodifiableList(new ArrayList<>(objectTable.keySet()));
  }

  private Map<String, IIvyClass<?>> getNamesToTypes() {
    Map<String, IIvyClass<?>> map;
    if (outerContext != null) {
      // Outer types are collected first and local ones are put afterwards, so a local declaration
      // overrides an outer one with the same name.
      map = outerContext.getNamesToTypes();
    }
    else {
      map = new HashMap<>();
    }

    for (Map.Entry<String, Entry> entry : objectTable.entrySet()) {
      String name = entry.getKey();
      IIvyClass<?> type = entry.getValue().type;
      map.put(name, type);
    }
    return map;
  }

  public Entry getEntry(String name) {
    Entry entry;
    // The nearest scope wins: the local entry is returned before the outer chain is searched.
    entry = this.objectTable.get(name);
    if (entry != null) {
      return entry;
    }
    if (this.outerContext != null) {
      return this.outerContext.getEntry(name);
    }
    return null;
  }

  /**
   * @see ch.veltavan.ivy.scripting.language.IIvyScriptContext#getVariables()
   */
  @Override
  public List<Variable> getVariables() {
    Map<String, IIvyClass<?>> map = getNamesToTypes();
    List<Variable> result = new ArrayList<>(map.size());
    for (Map.Entry<String, IIvyClass<?>> entry : map.entrySet()) {
      result.add(new Variable(entry.getKey(), entry.getValue()));
    }
    return result;
  }

  /**
   * @see ch.veltavan.ivy.scripting.language.IIvyScriptContext#getVariableTypeOrNull(java.lang.String)
   */
  @Override
  public IIvyClass<?> getVariableTypeOrNull(String variableName) {
    Entry entry = getEntry(variableName);
    if (entry != null) {
      return entry.type;
    }
    return null;
  }

  /**
   * @see ch.veltavan.ivy.scripting.language.IIvyScriptContext#getVariableType(java.lang.String)
   */
  @Override
  public IIvyClass<?> getVariableType(String variableName) throws IvyScriptVariableNotFoundException {
    Entry entry = getEntry(variableName);
    if (entry != null) {
      return entry.type;
    }
    throw new IvyScriptVariableNotFoundException(variableName);
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString() {
    List<String> vars = new ArrayList<>(objectTable.keySet());
    Collections.sort(vars);
    StringBuilder buf = new StringBuilder("[");
    for (String var : vars) {
      // buf starts with "[", so a length above 1 means a name has already been appended.
      if (buf.length() > 1) {
        buf.append(",");
      }
      buf.append(var);
    }
    if (outerContext != null) {
      // Example: local a and b with outer c give "[a,b, [c]]". With no local names the result is
      // "[, [c]]".
      buf.append(", ");
      buf.append(outerContext.toString());
    }
    buf.append("]");
    return buf.toString();
  }

  /**
   * Ordinary context entry with the variable type and the variable value
   */
  public static class Entry {
    final IIvyClass<?> type;
    private Object value;

    Entry(IIvyClass<?> type) {
      assert type != null : "Type must not be null.";
      this.type = type;
    }

    Object getValue() {
      // A null value is replaced with the default for the type's Java class, and that default is
      // stored. If the default is also null, the lookup repeats on the next call.
      if (value == null) {
        value = IvyDefaultValues.getDefaultObject(type.getJavaClass());
      }
      return value;
    }

    Object getValueInitialized() throws IvyScriptInitializationException {
      // When neither a value nor a default exists, a new auto-initialized instance is created and
      // stored. For factory entries, the factory's result is stored here.
      value = getValue();
      if (value == null) {
        value = type.newAutoInitializedInstance();
      }
      return value;
    }

    void setValue(Object newValue) throws IvyScriptCastException {
      // A non-null result that is still not an instance of the type is rejected. A null result is
      // stored.
      newValue = type.castInto(newValue);
      if (newValue != null && !type.isInstance(newValue)) {
        throw new IvyScriptCastException(newValue, type);
      }
      value = newValue;
    }

  }

  private static abstract class ValueFactoryEntry extends Entry {
    protected IValueFactory valueFactory;

    protected ValueFactoryEntry(final Entry originalEntry, IValueFactory factory) {
      super(originalEntry.type);
      this.valueFactory = factory;
    }

    @Override
    void setValue(Object value) throws IvyScriptCastException {
      // Variables backed by a factory are read-only, so setObject on them ends here.
      throw new UnsupportedOperationException("Write-access not supported on dynamic variables (provided by a value factory)");
    }
  }

  private static class LazyValueEntry extends ValueFactoryEntry {
    private Object lazyValue = null;
    private boolean valueCreated = false;

    private LazyValueEntry(final Entry originalEntry, IValueFactory factory) {
      super(originalEntry, factory);
    }

    @Override
    Object getValue() {
      if (!valueCreated) {
        // The flag is set before the factory runs, so a factory that returns null or throws is
        // never asked again.
        valueCreated = true;
        lazyValue = this.valueFactory.createValue(this.type.getJavaClass());
      }
      if (lazyValue == null) {
        // A null from the factory falls back to the type default held by the base Entry.
        return super.getValue();
      }
      return lazyValue;
    }

  }

  private static class ActiveValueEntry extends ValueFactoryEntry {
    private ActiveValueEntry(final Entry originalEntry, IValueFactory factory) {
      super(originalEntry, factory);
    }

    @Override
    Object getValue() {
      // The factory runs on every read and nothing is cached.
      Object activeValue = this.valueFactory.createValue(this.type.getJavaClass());
      if (activeValue == null) {
        return super.getValue();
      }
      return activeValue;
    }

  }
}
