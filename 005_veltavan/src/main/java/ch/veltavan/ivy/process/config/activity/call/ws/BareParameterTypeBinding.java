/*
 * Derives the script variables and the response value for a web service operation whose parameters
 * are bound bare. The response type is the operation's result type or, when that is missing or
 * void, the type of its first non-IN parameter. A response class with exactly one instance field
 * is unwrapped to that field. This happens both when typing the WS_RESPONSE variable in
 * getResponseVariables and when converting the actual response in processResponse, so the two stay
 * consistent. Parameter variables come from the shared static helper in IParameterTypeBinding.
 */
package ch.veltavan.ivy.process.config.activity.call.ws;

import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import javax.jws.WebParam;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

class BareParameterTypeBinding implements IParameterTypeBinding {

  private final IWebServiceOperation operation;
  private final IIvyScriptClassRepository classRepository;

  BareParameterTypeBinding(IWebServiceOperation operation, IIvyScriptClassRepository classRepository) {
    this.operation = operation;
    this.classRepository = classRepository;
  }

  @Override
  public List<Variable> getResponseVariables() {
    return findType()
      .map(this::toWsResponse)
      .stream().toList();
  }

  /**
   * Falls back to outputParameterType only when the result type is null or the literal "void", so
   * an operation with both a result and an OUT parameter types its response by the result.
   */
  private Optional<String> findType() {
    return Optional.ofNullable(operation.getResultType())
      .filter(type -> !Objects.equals(type, "void"))
      .or(this::outputParameterType);
  }

  /**
   * Takes the first parameter in list order whose mode is not IN, that is OUT or INOUT; a
   * parameter with a null mode also passes the filter, because Objects.equals(null, IN) is false.
   */
  private Optional<String> outputParameterType() {
    return operation.getParameters().stream()
      .filter(param -> !Objects.equals(param.getMode(), WebParam.Mode.IN))
      .findFirst()
      .map(WsParameterDesc::getType)
      .map(QualifiedType::getName);
  }

  /**
   * A name that resolves to no class passes a null type on to the variable unchanged. A class
   * whose only instance field is a String gives a WS_RESPONSE variable typed String, not typed by
   * the wrapper class.
   */
  private Variable toWsResponse(String resultType) {
    IIvyClass<?> wsResponseType = classRepository.getIvyClassForName(resultType);
    if (wsResponseType != null) {
      IIvyField singleWsResponseField = getSingleWsResponseField(wsResponseType);
      if (singleWsResponseField != null) {
        wsResponseType = singleWsResponseField.getType();
      }
    }
    return IvyScriptProcessVariables.WS_RESPONSE.getVariable(wsResponseType,
            IvyScriptProcessVariableHelp.HelpContext.CALLER);
  }

  @Override
  public Object processResponse(Object wsResponse) throws IvyScriptException {
    if (wsResponse == null) {
      return null;
    }

    IIvyClass<?> wsResponseClass = classRepository.getIvyClassOf(wsResponse);
    IIvyField singleWsResponseField = getSingleWsResponseField(wsResponseClass);
    if (singleWsResponseField == null) {
      return wsResponse;
    }

    return singleWsResponseField.get(wsResponse);
  }

  /**
   * Returns null for zero or several remaining fields, which callers read as "do not unwrap". For
   * fields class, a static constant and value, only value remains, so it is returned.
   */
  private static IIvyField getSingleWsResponseField(IIvyClass<?> wsResponseClass) {
    List<IIvyField> fields = wsResponseClass.getFields().stream()
        .filter(BareParameterTypeBinding::isNotClassField)
        .filter(BareParameterTypeBinding::isNotStaticField)
        .collect(Collectors.toList());
    if (fields.size() != 1) {
      return null;
    }
    return fields.get(0);
  }

  @Override
  public List<Variable> getParameterVariables() {
    return IParameterTypeBinding.getParameterVariables(operation, classRepository);
  }

  private static boolean isNotClassField(IIvyField field) {
    return !Objects.equals(field.getName(), "class");
  }

  private static boolean isNotStaticField(IIvyField field) {
    return !field.isStatic();
  }

}
