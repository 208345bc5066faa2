package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;

import java.util.List;

import javax.jws.WebParam;
import javax.xml.ws.Holder;

/**
 * Builds the script that prepares the input of the webservice call.
 * <p>
 * Declares the IN variables with their mappings and initializes a {@link Holder}
 * for OUT and INOUT variables.
 * </p>
 */
class ParameterMappingScript
{

  /**
   * IN declarations are appended first, then a Holder for every other mode, OUT and INOUT alike.
   */
  static IvyScriptCode create(List<WsParameterDesc> variables, Mappings inMappings) {
    IvyScriptCodeBuilder mappingCode = new IvyScriptCodeBuilder();
    ParameterMappingScript.appendInVars(variables, inMappings, mappingCode);
    ParameterMappingScript.appendOutVars_usingJaxWsHolder(variables, mappingCode, inMappings);
    return mappingCode.toScript();
  }

  private static void appendInVars(List<WsParameterDesc> variables,
          Mappings mappings, IvyScriptCodeBuilder mappingCode) {
    variables.stream()
        .filter(var -> WebParam.Mode.IN.equals(var.getMode()))
        .forEach(param -> {
          // Declared by the type's class name. Only mappings whose target is this variable are
          // copied after it.
          mappingCode.appendVariableDeclaration(param.getType().getName(),	param.getName());

          Mappings mapping = mappings.findMappingsForVar(param.getName());
          // Directly copy mapping.
          mappingCode.append(mapping);
        });
  }

  /**
   * For a parameter "result" this declares Holder result and the inner variable resultInner.
   * Mappings for result are rewritten to target resultInner, then result = new
   * javax.xml.ws.Holder(resultInner) is appended.
   */
  private static void appendOutVars_usingJaxWsHolder(List<WsParameterDesc> variables, IvyScriptCodeBuilder mappingCode, Mappings inMappings) {
    variables.stream()
        .filter(var -> !WebParam.Mode.IN.equals(var.getMode()))
        .forEach(param -> {
          // Declare the Holder
          mappingCode.appendVariableDeclaration(Holder.class.getName(), param.getName());

          // Declare the inner param of the SOAP holder.
          String holderTypeParam = param.getName() + "Inner";
          mappingCode.appendVariableDeclaration(param.getType().getName(), holderTypeParam);

          // get possible mapping into holder variable and rename it to inner WS var
          Mappings mappingForHolder = inMappings.findMappingsForVar(param.getName());
          // With no mapping, the Holder wraps the inner variable as declared.
          mappingForHolder.asList().stream()
              .map(mapping -> new Mapping(holderTypeParam + mapping.getLeftSide().substring(param.getName().length()), mapping.getRightSide()))
              .forEach(mapping -> mappingCode.append(mapping));
          // Appended after the inner mappings so the Holder wraps the mapped value.
          String initHolder = "new javax.xml.ws.Holder("+holderTypeParam+")";
          mappingCode.append(new Mapping(param.getName(), initHolder));
        });
  }
}
