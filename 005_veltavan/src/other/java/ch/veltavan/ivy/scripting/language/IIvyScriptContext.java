package ch.veltavan.ivy.scripting.language;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptInitializationException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A context for the execution of ivy scripts.
 *
 */
public interface IIvyScriptContext extends Cloneable
{
  /**
   * Get an object value stored in the context for the specified name.
   * @param name object name
   * @return the object
   * @exception IvyScriptVariableNotFoundException if the variable was not found
   */
  Object getObject(String name) throws IvyScriptVariableNotFoundException;

  /**
   * @param name
   * @return the value of the variable, will call initialize() before returning
   */
  Object getObjectInitialized(String name)
          throws IvyScriptInitializationException, IvyScriptVariableNotFoundException;

  /**
   * Get an object value stored in the context for the specified name
   * 
   * @param name object name
   * @return the object or null
   */
  Object getObjectOrNull(String name);

  /**
   * Set a value for the specified name in the context
   * If the context does not contain a variable with the given variable name, it will be added
   * 
   * @param name the name of the variable
   * @param value the value of the variable
   * @throws IvyScriptException if a script exception occurs
   */
  void setObject(String name, Object value) throws IvyScriptException;

  /**
   * Sets a IValueFactory to initialize the value for the specified name.
   * The value will be initialized the first time it is used.
   * 
   * @param name the name of the variable
   * @param lazyValueFactory a factory to create the value
   * @throws IvyScriptException
   */
  void setLazyValueFactory(String name, IValueFactory lazyValueFactory) throws IvyScriptException;

  /**
   * Sets a IValueFactory to initialize the value for the specified name.
   * The value will be initialized immediately and to an active value factory, which will create new
   * instances of the value for every new value queried.
   * 
   * @param name the name of the variable
   * @param activeValueFactory a factory to create the value
   * @throws IvyScriptException
   */
  void setActiveValueFactory(String name, IValueFactory activeValueFactory) throws IvyScriptException;

  /**
   * Declare a variable with a type
   * 
   * @param name variable name
   * @param type variable type
   * @throws IvyScriptVariableAlreadyDeclaredException if the variable is already declared
   */
  void declareVariable(String name, IIvyClass<?> type) throws IvyScriptVariableAlreadyDeclaredException;

  /**
   * Declare multiple variables with their types
   * 
   * @param variables variables to declare
   * @throws IvyScriptVariableAlreadyDeclaredException if a variable is already declared
   */
  void declareVariables(IVariable[] variables) throws IvyScriptVariableAlreadyDeclaredException;

  /**
   * Get the outer context of this context
   * 
   * @return outer context
   */
  IIvyScriptContext getOuterContext();

  /**
   * Get all variables of this context and of its outer context
   * 
   * @return all variables
   */
  List<Variable> getVariables();

  /**
   * Get the variable names of this context and of its outer context
   * 
   * @return variable names
   */
  List<String> getVariableNames();

  /**
   * Get the variable names of this context
   * 
   * @return variable names
   */
  List<String> getVariableNamesOfCurrentContext();

  /**
   * have we a variable for the name?
   * 
   * @param name variable name
   * @return true if variable exists, false otherwise
   */
  boolean hasVariable(String name);

  /**
   * Get type of the variable name or null if the variable does not exist
   * 
   * @param name variable name
   * @return variable type or null if variable does not exist
   */
  IIvyClass<?> getVariableTypeOrNull(String name);

  /**
   * get type of the variable name
   * 
   * @param name variable name
   * @return IvyClass instance of type
   * @exception IvyScriptVariableNotFoundException if variable does not exists
   */
  IIvyClass<?> getVariableType(String name) throws IvyScriptVariableNotFoundException;

  /**
   * Clones the current context.
   * @return clone of the current context.
   */
  IIvyScriptContext clone();
  
  /**
   * Factory and builder for {@link IIvyScriptContext}.
   * 
   * @param repository the repository that provides objects accessible in the {@link IIvyScriptContext}
   * @return builder to create {@link IIvyScriptContext}
   */
  static Builder create(IIvyScriptClassRepository repository)
  {
    // The repository is not null-checked here. The builder uses it to resolve types for every
    // variable.
    return new Builder(repository);
  }
  
  /**
   * Builder for ivy scripting execution context.
   */
  final class Builder
  {
    private final IIvyScriptClassRepository classRepository;
    private IIvyScriptContext outerContext;
    /**
     * Insertion order is kept because it decides each member's position in the ivy tuple's names,
     * types and values.
     */
    private final Map<Variable, Object> ivyMembers = new LinkedHashMap<>();
    /**
     * Declaration order follows hash order, not call order. The key is the Variable, so whether a
     * repeated name replaces an earlier entry depends on Variable's equality.
     */
    private final Map<Variable, Object> variables = new HashMap<>();

    public Builder(IIvyScriptClassRepository classRepository)
    {
      this.classRepository = classRepository;
    }

    /**
     * Build the {@link IIvyScriptContext} dependent from the given outer context.
     *
     * @param context an outer context
     * @return builder
     */
    public Builder outerContext(IIvyScriptContext context)
    {
      // Null is allowed; createContext then builds a context without an outer one.
      this.outerContext = context;
      return this;
    }

    /**
     * Declares a process variable in the root context
     * @param variable the process variable to declare
     * @param value the value of the variable
     * @return this
     */
    public Builder variable(IvyScriptProcessVariables variable, Object value)
    {
      API.checkParameterNotNull(variable, "variable");
      String variableName = variable.getVariableName();
      // If the process variable yields no type, variable() falls back to the class of the value.
      IIvyClass<?> variableType = variable.getVariableType(classRepository);
      variable(variableName, variableType, value);
      return this;
    }
    
    /**
     * Declares a variable in the root context
     * @param variableName the name of the variable (or column)
     * @param value accessible variable
     * @return builder
     */
    public Builder variable(String variableName, Object value)
    {
      API.checkParameterNotNull(variableName, "variableName");
      IIvyClass<?> variableType = classRepository.getIvyClassOf(value);
      variable(variableName, variableType, value);
      return this;
    }
    
    /**
     * Add a custom variable to the ivy.var.* context. 
     * @param memberVariable the ivy.var variable to set. Must exist in project data.
     * @param value the value to set
     * @return builder
     */
    public Builder ivyVariableMember(IvyScriptProcessVariables memberVariable, Object value)
    {
      API.checkParameterNotNull(memberVariable, "memberVariable");
      var var = memberVariable.getVariable(this.classRepository, null);
      this.ivyMembers.put(var, value);
      return this;
    }

    /**
     * Add a custom variable to the ivy.var.* context. 
     * @param memberName the name of the ivy.var variable to set
     * @param value the value to set
     * @return builder
     */
    public Builder ivyVariableMember(String memberName, Object value)
    {
      // An empty name is rejected here, whereas variable(String, Object) only rejects null.
      API.checkParameterNotEmpty(memberName, "memberName");
      var var = new Variable(memberName, this.classRepository.getIvyClassOf(value));
      this.ivyMembers.put(var, value);
      return this;
    }
    
    /**
     * Creates the script context.
     * @return the created {@link IIvyScriptContext}
     * @throws IvyScriptException thrown if context is faulty
     */
    public IIvyScriptContext toIvyScriptContext() throws IvyScriptException
    {
      // The ivy tuple is built from the members present now, so ivyVariableMember calls after this
      // have no effect on the returned context. It must run before setupVariables so the ivy
      // variable is declared and set together with the others.
      setupIvyVariable();
      var context = createContext();
      setupVariables(context);
      return context;
    }

    private void setupIvyVariable()
    {
      Tuple ivy = createIvyVariable();
      IIvyClass<Tuple> ivyType = classRepository.getIvyClassForMetaType(ivy.getTupleType());
      variable(IvyScriptProcessVariables.IVY.getVariableName(), ivyType, ivy);
    }

    private IIvyScriptContext createContext()
    {
      if (outerContext != null)
      {
        return IvyScriptContextFactory.createIvyScriptContext(outerContext);
      }
      return IvyScriptContextFactory.createIvyScriptContext();
    }

    private void setupVariables(IIvyScriptContext context)
            throws IvyScriptException
    {
      // All variables are declared before any value is set, so every setObject finds its name
      // declared. A name that is already declared makes this throw.
      context.declareVariables(variables.keySet().toArray(IVariable[]::new));
      for (var entry : variables.entrySet())
      {
        context.setObject(entry.getKey().getName(), entry.getValue());
      }
    }
    
    private void variable(String name, IIvyClass<?> type, Object value)
    {
      // A missing type is derived from the runtime value.
      if (type == null)
      {
        type = classRepository.getIvyClassOf(value);
      }
      variables.put(new Variable(name, type), value);
    }
    
    private Tuple createIvyVariable()
    {
      // The three arrays stay aligned by position. With no members they are empty and the tuple
      // has no fields.
      String[] names = new String[ivyMembers.size()];
      MetaType[] types = new MetaType[ivyMembers.size()];
      Object[] values = new Object[ivyMembers.size()];
      int pos = 0;
      for (var entry : ivyMembers.entrySet())
      {
        Variable variable = entry.getKey();
        names[pos] = variable.name;
        try
        {
          // A checked failure is wrapped unchecked with the member name, because setupIvyVariable
          // declares no exceptions.
          types[pos] = variable.type.getMetaType();
        }
        catch (Exception ex)
        {
          throw new RuntimeException("could not create variable " + variable.name, ex);
        }
        values[pos] = entry.getValue();
        pos++;
      }
      MetaType.MetaTypeTuple tupleType = MetaType.tupleOf(types, names);
      Tuple ivy = Tuple.createInitialized(tupleType, values);
      // The context receives a read-only tuple, so the members cannot be changed through it.
      return ivy.readOnlyTuple();
    }
  }
  
}
