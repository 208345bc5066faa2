/*
 * Gives types to the script variables of a web service call whose operation parameters are bound
 * one by one. Parameter variables come from the shared helper on the interface. The response is
 * exposed as at most one variable. That variable is a tuple of all out parameters when any exist,
 * otherwise the operation's result type, and there is none for a void operation. The response
 * object itself is passed through unchanged.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp.HelpContext;
import ch.veltavan.ivy.scripting.objects.util.MetaType;
import ch.veltavan.ivy.scripting.objects.util.MetaType.MetaTypeTuple;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;

import javax.jws.WebParam.Mode;

import java.util.List;
import java.util.stream.Collectors;

class WrappedParameterTypeBinding implements IParameterTypeBinding
{
  private final IWebServiceOperation operation;
  private final IIvyScriptClassRepository classRepository;

  WrappedParameterTypeBinding(IWebServiceOperation operation, IIvyScriptClassRepository classRepository)
  {
    this.operation = operation;
    this.classRepository = classRepository;
  }

  @Override
  public List<Variable> getResponseVariables()
  {
    // Out parameters take precedence, and when any exist the result type is ignored. For example,
    // out parameters a:String and b:Integer give one response variable whose tuple type has the
    // names [a, b] in parameter order.
    List<Variable> outParams = getOutParameters();
    if (!outParams.isEmpty())
    {
      return List.of(toTupleVariable(outParams));
    }
    // A null result type or the literal "void" gives an empty list, so callers see no response
    // variable at all.
    if (operation.getResultType() == null || "void".equals(operation.getResultType()))
    {
      return List.of();
    }
    IIvyClass<?> wsResponseType = classRepository.getIvyClassForName(operation.getResultType());
    Variable wsResponse = IvyScriptProcessVariables.WS_RESPONSE.getVariable(wsResponseType, HelpContext.CALLER);
    return List.of(wsResponse);
  }

  private List<Variable> getOutParameters()
  {
    // Anything not IN counts as out, so INOUT parameters and those with a null mode are included.
    // Each type is resolved by its class name through the repository.
    return operation.getParameters().stream()
            .filter(param -> !Mode.IN.equals(param.getMode()))
            .map(outParam -> new Variable(outParam.getName(),
                    classRepository.getIvyClassForName(outParam.getType().getName())))
            .collect(Collectors.toList());
  }

  private Variable toTupleVariable(List<Variable> outParams)
  {
    String[] names = outParams.stream().map(param -> param.name).toArray(String[]::new);
    MetaType[] types = outParams.stream()
            .map(param -> param.type.getMetaType())
            .toArray(MetaType[]::new);

    // Both arrays are built from the same list in the same order, so index i in each describes the
    // same parameter.
    MetaTypeTuple metaTuple = MetaType.tupleOf(types, names);
    return IvyScriptProcessVariables.WS_RESPONSE
            .getVariable(classRepository.getIvyClassForMetaType(metaTuple), HelpContext.CALLER);
  }

  @Override
  public Object processResponse(Object wsResponse) throws IvyScriptException
  {
    // The service result is returned unchanged, and the variable types come only from
    // getResponseVariables.
    return wsResponse;
  }

  @Override
  public List<Variable> getParameterVariables()
  {
    return IParameterTypeBinding.getParameterVariables(operation, classRepository);
  }
}
