/*
 * Abstracts how a web service operation's parameters and response map to process script variables.
 * getBindingFor picks the bare or wrapped implementation from the operation's parameter binding
 * style. Implementations supply the response variables and the conversion of the actual response;
 * parameter variables can come from the shared static helper.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;

import javax.jws.WebParam;

import java.util.List;
import java.util.stream.Collectors;

public interface IParameterTypeBinding {

  /**
   * A style other than BARE or WRAPPED throws IllegalStateException. A null style already fails in
   * the enum switch with a NullPointerException.
   */
  static IParameterTypeBinding getBindingFor(IWebServiceOperation operation, IIvyScriptClassRepository classRepository) {
    final IParameterTypeBinding binding;
    switch (operation.getParameterTypeBinding()) {
      case BARE:
        binding = new BareParameterTypeBinding(operation, classRepository);
        break;
      case WRAPPED:
        binding = new WrappedParameterTypeBinding(operation, classRepository);
        break;
      default:
        throw new IllegalStateException("ParameterStyle " + operation.getParameterTypeBinding() + " unkown");
    }
    return binding;
  }

  List<Variable> getResponseVariables();

  /**
   * Converts the web service response bean to the value of the
   * {@link ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables#WS_RESPONSE} variable.
   *
   * @param wsResponse the web service response bean
   * @return the {@link ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables#WS_RESPONSE} value
   * @throws IvyScriptException
   */
  Object processResponse(Object wsResponse) throws IvyScriptException;

  List<Variable> getParameterVariables();

  /**
   * Drops only OUT parameters, keeping IN, INOUT and null-mode ones. Each variable is named after
   * the parameter and typed by resolving the parameter's type name in the class repository, in the
   * operation's parameter order.
   */
  static List<Variable> getParameterVariables(IWebServiceOperation operation, IIvyScriptClassRepository classRepository) {
    return operation.getParameters().stream()
        .filter(param -> !WebParam.Mode.OUT.equals(param.getMode()))
        .map(paramDesc -> new Variable(paramDesc.getName(), classRepository.getIvyClassForName(paramDesc.getType().getName())))
        .collect(Collectors.toList());
  }

}
