package ch.veltavan.ivy.request.restricted.variable;

import ch.veltavan.api.API;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptClassRepositoryMapper;
import ch.veltavan.ivy.scripting.dataclass.restricted.BaseContextFactory;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestContextFactory
{
  private IProcessModelVersionRequest request;
  private IResponse response;
  private IIvyScriptClassRepository classRepository;
  private IIvyScriptContext context;
  private Map<Variable, Object> ivyMembers = new LinkedHashMap<>();

  private RequestContextFactory(IProcessModelVersionRequest request, IResponse response)
  {
    this.request = request;
    this.response = response;
    if (this.response == null)
    {
      this.response = IResponse.current();
    }
    classRepository = IvyScriptClassRepositoryMapper.from(request.project());
  }

  /**
   * create a new {@link IIvyScriptContext}
   * @param request current {@link IProcessModelVersionRequest}
   * @param response current {@link IResponse}
   *
   * @return a new ivy context
   * @throws IvyScriptException is thrown if an error occured during context creation
   */
  public static IIvyScriptContext createContextFor(IProcessModelVersionRequest request, IResponse response)
          throws IvyScriptException
  {
    return new RequestContextFactory(request, response).createContext();
  }

  /**
   * get the current {@link IProcessModelVersionRequest request}
   *
   * @return the {@link IProcessModelVersionRequest request}
   */
  public IProcessModelVersionRequest getRequest()
  {
    return request;
  }

  /**
   * get the current {@link IResponse response}
   *
   * @return the {@link IResponse response}
   */
  public IResponse getResponse()
  {
    return response;
  }

  /**
   * get the current {@link IIvyProject ivy project}
   *
   * @return the {@link IIvyProject ivy project}
   */
  public IIvyProject getProject()
  {
    return IIvyProject.of(request.getProcessModelVersion());
  }

  /**
   * add a new variable of type {@link IvyScriptProcessVariables variable} to add to the context
   *
   * @param variable new variable
   * @param value    value to set
   * @throws IvyScriptException is thrown if an error occured during the variable creation
   */
  public void setVariable(IvyScriptProcessVariables variable, Object value) throws IvyScriptException
  {
    API.checkParameterNotNull(variable, "variable");
    String variableName = variable.getVariableName();
    IIvyClass<?> variableType = variable.getVariableType(classRepository);
    setupVariable(variableName, variableType, value);
  }

  /**
   * add a new variable to add to the context
   *
   * @param variableName the name of the new variable
   * @param value        value to set
   * @throws IvyScriptException is thrown if an error occured during the variable creation
   */
  public void setVariable(String variableName, Object value) throws IvyScriptException
  {
    API.checkParameterNotNull(variableName, "variableName");
    API.checkParameterNotNull(value, "value");
    IIvyClass<?> variableType = classRepository.getIvyClassOf(value);
    setupVariable(variableName, variableType, value);
  }

  /**
   * add variable of type {@link IvyScriptProcessVariables} to the "ivy" member of the new context
   *
   * @param memberVariable name where to add the new variable
   * @param value          value to set
   */
  public void setIvyMember(IvyScriptProcessVariables memberVariable, Object value)
  {
    API.checkParameterNotNull(memberVariable, "memberVariable");

    if (IvyScriptProcessVariables.getIgnorables().contains(memberVariable))
    {
      return;
    }
    Variable var = memberVariable.getVariable(classRepository, null);
    ivyMembers.put(var, value);
  }

  /**
   * add variable to the "ivy" member of the new context
   *
   * @param memberName name where to add the new variable
   * @param value      value to set
   */
  public void setIvyMember(String memberName, Object value)
  {
    API.checkParameterNotEmpty(memberName, "variableName");

    Variable var = new Variable(memberName, classRepository.getIvyClassOf(value));
    ivyMembers.put(var, value);
  }

  /**
   * Create and initialize a new {@link IIvyScriptContext} with all needed
   * variables for the context
   */
  private IIvyScriptContext createContext() throws IvyScriptException
  {
    IIvyScriptContext baseContext = BaseContextFactory.get(request.getProcessModelVersion());
    context = IvyScriptContextFactory.createIvyScriptContext(baseContext);
    setupRequestContextVariables();
    return context;
  }

  /**
   * add all {@link ch.veltavan.ivy.request.restricted.variable.IRequestContextVariableValueProvider plugin variable values}
   * to the context
   */
  private void setupRequestContextVariables() throws IvyScriptException
  {
    IIvyExtensionPointManager extensionPointManager
            = DiCore.getGlobalInjector().getInstance(IIvyExtensionPointManager.class);

    for (IRequestContextVariableValueProvider provider
            : extensionPointManager.getExtensionsSilent(IRequestContextVariableValueProvider.class))
    {
      provider.setVariables(this);
    }

    setupIvyVariable();
  }

  /**
   * add the "ivy" variable to the context
   *
   * @throws IvyScriptException
   */
  private void setupIvyVariable() throws IvyScriptException
  {
    Tuple ivy = createIvyVariable();
    IIvyClass<?> ivyType = classRepository.getIvyClassForMetaType(ivy.getTupleType());
    setupVariable(IvyScriptProcessVariables.IVY.getVariableName(), ivyType, ivy);
  }

  /**
   * creates the new "ivy" variable
   *
   * @return the new variable
   */
  private Tuple createIvyVariable()
  {
    String[] names = new String[ivyMembers.size()];
    MetaType[] types = new MetaType[ivyMembers.size()];
    Object[] values = new Object[ivyMembers.size()];

    int pos = 0;
    for (Map.Entry<Variable, Object> entry : ivyMembers.entrySet())
    {
      names[pos] = entry.getKey().name;
      types[pos] = entry.getKey().type.getMetaType();
      values[pos] = entry.getValue();
      ++pos;
    }
    MetaType.MetaTypeTuple tupleType = MetaType.tupleOf(types, names);
    Tuple ivy = Tuple.createInitialized(tupleType, values);
    ivy = ivy.readOnlyTuple();
    return ivy;
  }

  /**
   * Sets up the context, declares and sets the given variable
   *
   * @param variableName variable name
   * @param variableType variable type or null to derive it from the value
   * @param value        value to set
   * @throws IvyScriptException
   */
  private void setupVariable(String variableName, IIvyClass<?> variableType, Object value) throws IvyScriptException
  {
    if (variableType == null)
    {
      variableType = classRepository.getIvyClassOf(value);
    }
    context.declareVariable(variableName, variableType);
    context.setObject(variableName, value);
  }
}
