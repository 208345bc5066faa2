/*
 * Declares the variable scope that scripts read and write, plus a builder that assembles one. A
 * scope holds typed variable declarations and their values. It can chain to an outer scope and can
 * bind a value directly or through a value factory. The builder collects plain variables and the
 * members of a read-only tuple bound to the IVY process variable. toIvyScriptContext packs those
 * members into the tuple and registers it as a variable. It then creates the context through
 * IvyScriptContextFactory, nested when an outer context was given, declares every collected
 * variable and only then assigns the values.
 */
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

public interface IIvyScriptContext extends Cloneable
{
  Object getObject(String varName) throws IvyScriptVariableNotFoundException;
  Object getObjectInitialized(String varName) throws IvyScriptInitializationException, IvyScriptVariableNotFoundException;
  Object getObjectOrNull(String varName);

  void setObject(String varName, Object obj) throws IvyScriptException;
  void setLazyValueFactory(String varName, IValueFactory valueFactory) throws IvyScriptException;
  void setActiveValueFactory(String varName, IValueFactory valueFactory) throws IvyScriptException;

  void declareVariable(String varName, IIvyClass<?> ivyClass) throws IvyScriptVariableAlreadyDeclaredException;
  void declareVariables(IVariable[] variables) throws IvyScriptVariableAlreadyDeclaredException;

  IIvyScriptContext getOuterContext();

  List<Variable> getVariables();
  List<String> getVariableNames();
  List<String> getVariableNamesOfCurrentContext();
  boolean hasVariable(String varName);

  IIvyClass<?> getVariableTypeOrNull(String varName);
  IIvyClass<?> getVariableType(String varName) throws IvyScriptVariableNotFoundException;

  IIvyScriptContext clone();

  public static Builder create(IIvyScriptClassRepository repository)
  {
    return new Builder(repository);
  }

  /**
   * Keeps two separate collections: members end up as fields of one tuple, while variables become
   * top-level declarations of the built context.
   */
  final  class Builder
  {
    private final IIvyScriptClassRepository classRepository;
    private IIvyScriptContext outerContext;
    /**
     * Insertion order matters here, because it becomes the field order of the tuple built in
     * createIvyVariable.
     */
    private final Map<Variable, Object> ivyMembers = new LinkedHashMap<>();
    /**
     * A HashMap, so the order in which variables are declared and assigned is unspecified.
     */
    private final Map<Variable, Object> variables = new HashMap<>();

    public Builder(IIvyScriptClassRepository classRepository)
    {
      this.classRepository = classRepository;
    }

    public Builder outerContext(IIvyScriptContext outerContext)
    {
      this.outerContext = outerContext;
      return this;
    }

    /**
     * The type comes from the process variable via the repository; if that yields null, the
     * private overload falls back to the class of the value.
     */
    public Builder variable(IvyScriptProcessVariables var, Object value)
    {
      API.checkParameterNotNull(var, "variable");
      var varName = var.getVariableName();
      IIvyClass<?> varType = var.getVariableType(this.classRepository);
      variable(varName, varType, value);
      return this;
    }

    /**
     * The type is always derived from the value itself, so a name alone is enough.
     */
    public Builder variable(String varName, Object value)
    {
      API.checkParameterNotNull(varName, "variableName");
      var varType = classRepository.getIvyClassOf(value);
      variable(varName, varType, value);
      return this;
    }

    public Builder ivyVariableMember(IvyScriptProcessVariables var, Object value)
    {
      API.checkParameterNotNull(var, "memberVariable");
      Variable memberVar = var.getVariable(this.classRepository, null);
      this.ivyMembers.put(memberVar, value);
      return this;
    }

    /**
     * Unlike variable(String, Object), which only requires a non-null name, a member name must
     * also be non-empty.
     */
    public Builder ivyVariableMember(String varName, Object value)
    {
      API.checkParameterNotEmpty(varName, "memberName");
      Variable memberVar = new Variable(varName, classRepository.getIvyClassOf(value));
      this.ivyMembers.put(memberVar, value);
      return this;
    }

    /**
     * setupIvyVariable runs first so that the tuple is among the variables declared by
     * setupVariables. The tuple is built even when no member was added, and then has an empty
     * tuple type.
     */
    public IIvyScriptContext toIvyScriptContext() throws IvyScriptException
    {
      setupIvyVariable();
      IIvyScriptContext context = createContext();
      setupVariables(context);
      return context;
    }

    private void setupIvyVariable()
    {
      Tuple ivy = createIvyVariable();
      // The tuple reports its type as a MetaType, and the repository maps that to the IIvyClass
      // used for the declaration.
      IIvyClass<Tuple> ivyType = classRepository.getIvyClassForMetaType((MetaType) ivy.getTupleType());
      variable(IvyScriptProcessVariables.IVY.getVariableName(), ivyType, ivy);
    }

    /**
     * With an outer context the new scope is nested inside it; otherwise it is a standalone scope.
     */
    private IIvyScriptContext createContext()
    {
      if (outerContext != null)
      {
        return IvyScriptContextFactory.createIvyScriptContext(outerContext);
      }
      return IvyScriptContextFactory.createIvyScriptContext();
    }

    private void setupVariables(IIvyScriptContext context) throws IvyScriptException
    {
      // All names are declared before any value is set, so each setObject below targets an already
      // declared variable. A duplicate declaration surfaces as
      // IvyScriptVariableAlreadyDeclaredException.
      context.declareVariables(variables.keySet().toArray(IVariable[]::new));
      for (var var : variables.entrySet())
      {
        context.setObject(var.getKey().getName(), var.getValue());
      }
    }

    /**
     * A null type is replaced by the class of the value; for example, a process variable whose
     * repository type is null is declared with the type of the value passed in.
     */
    private void variable(String varName, IIvyClass<?> varType, Object value)
    {
      if (varType == null)
      {
        varType = this.classRepository.getIvyClassOf(value);
      }
      variables.put(new Variable(varName, varType), value);
    }

    /**
     * Fills three parallel arrays at the same index per member; for example, members added as a
     * then b give names [a, b] and the values in the same order. A failure to obtain a member's
     * MetaType is rethrown unchecked, naming that member.
     */
    private Tuple createIvyVariable()
    {
      String[] names = new String[ivyMembers.size()];
      MetaType[] types = new MetaType[ivyMembers.size()];
      Object[] values = new Object[ivyMembers.size()];
      int pos = 0;
      for (var memberVar : ivyMembers.entrySet())
      {
        Variable var = memberVar.getKey();
        names[pos] = var.name;
        try
        {
          types[pos] = var.type.getMetaType();
        }
        catch(Exception ex)
        {
          throw new RuntimeException("could not create variable "+var.name, ex);
        }
        values[pos] = memberVar.getValue();
        pos++;
      }
      var tupleType = MetaType.tupleOf(types, names);
      var ivy = Tuple.createInitialized(tupleType, values);
      // Hands out the read-only form of the tuple, which is what the IVY variable is bound to.
      return ivy.readOnlyTuple();
    }
  }
}
