/*
 * Accumulates IvyScript source text and is the common entry point that turns process model values
 * into script: mappings, call signatures, case and task configs, and event timeouts. Each typed
 * append overload converts its argument through the builders and converters in this package. It
 * then passes the resulting text to append(String), which drops blank fragments and joins the rest
 * with newlines. Calls return this, so they chain, and statements appear in call order. That order
 * lets declarations appended earlier be visible to code appended later. toScript wraps the current
 * text and leaves the builder usable.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl.scripting;

import ch.veltavan.ivy.process.model.element.ProcessElement;
import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.IvyScriptExpression;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.process.model.element.value.Mapping;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IvyScriptCodeBuilder {

  private StringBuilder builder = new StringBuilder();

  public IvyScriptCodeBuilder() {
    builder = new StringBuilder();
  }

  public IvyScriptCodeBuilder(String firstCode) {
    this();
    append(firstCode);
  }

  public IvyScriptCodeBuilder append(IvyScriptCode code) {
    return append(code.getScript());
  }

  /**
   * A newline is added only between non-blank fragments, so the script has no leading newline.
   * Null or blank code is ignored, so appending "a;", "  " and "b;" gives "a;\nb;".
   */
  public IvyScriptCodeBuilder append(String code) {
    if (StringUtils.isNotBlank(code)) {
      if (builder.length() > 0) {
        builder.append("\n");
      }
      builder.append(code);
    }
    return this;
  }

  public IvyScriptCodeBuilder append(IvyScriptExpression expression) {
    return append(expression.getRawExpression());
  }

  public IvyScriptCodeBuilder append(MacroExpression expression) {
    // A null macro adds nothing. Otherwise the fragment is a bare engine.expandMacros(...)
    // expression with no semicolon.
    if (expression != null) {
      append(new ExpandMacroCodeBuilder(expression).toScript());
    }
    return this;
  }

  public IvyScriptCodeBuilder appendParamVariableDeclarationFor(CallSignature signature) {
    return append(CallSignatureConverter.toParamVariableDeclarationScript(signature));
  }

  public IvyScriptCodeBuilder appendTupleTypeDesclaration(List<VariableDesc> tupleFields) {
    return append(CallSignatureConverter.toTupleTypeDeclaration(tupleFields));
  }

  public IvyScriptCodeBuilder appendResultVariableDeclarationFor(CallSignature signature) {
    return append(CallSignatureConverter.toResultVariableDeclarationScript(signature));
  }

  public IvyScriptCodeBuilder appendOutVariableDeclarationFor(ProcessElement processElement) {
    // The out variable is typed with the data type of the element's root process.
    return appendOutVariableDeclarationFor(processElement.getRootProcess().getDataType());
  }

  public IvyScriptCodeBuilder appendOutVariableDeclarationFor(QualifiedType outType) {
    // Emits the raw type, a space, the name of the OUT process variable and a semicolon.
    appendVariableDeclaration(outType.getRawType(), IvyScriptProcessVariables.OUT.getVariableName());
    return this;
  }

  public IvyScriptCodeBuilder appendOutVariableDeclarationsFor(ProcessElement processElement,
          List<String> outVariableNames) {
    // Each listed name gets its own declaration of the same root data type. An empty list adds
    // nothing.
    String dataType = processElement.getRootProcess().getDataType().getRawType();
    for (String variableName : outVariableNames) {
      appendVariableDeclaration(dataType, variableName);
    }
    return this;
  }

  /**
   * ("String", "x") gives "String x;", which is appended as its own line.
   */
  public IvyScriptCodeBuilder appendVariableDeclaration(String dataType, String variableName) {
    String variableDeclaration = new StringBuilder().
            append(dataType).append(" ").
            append(variableName).append(";").
            toString();
    return append(variableDeclaration);
  }

  public IvyScriptCodeBuilder append(ScriptableOutput scriptableOutput) {
    // The out variable is declared before the element's output code, so that code can use it.
    return appendOutVariableDeclarationFor(scriptableOutput).
            append(scriptableOutput.getOutput());
  }

  public IvyScriptCodeBuilder append(Mapping mapping) {
    // A single mapping is wrapped in Mappings so that it goes through the same conversion as a
    // list.
    return append(new Mappings(mapping));
  }

  public IvyScriptCodeBuilder append(Mappings mappings) {
    return append(MappingsConverter.toExecutableScript(mappings));
  }

  public IvyScriptCodeBuilder append(MappingCode mappingCode) {
    // Mapping assignments are written before the code, so the code runs on the mapped values.
    return append(mappingCode.getMappings()).append(mappingCode.getCode());
  }

  public IvyScriptCodeBuilder append(CaseConfig caseConfig) {
    // Modifies the running case through ivy.case. appendDefinition below builds a new caseDef
    // instead.
    return append(CaseScriptBuilder.buildModificationScriptFor(caseConfig));
  }

  public IvyScriptCodeBuilder appendDefinition(CaseConfig caseConfig) {
    return append(CaseScriptBuilder.buildCaseDefinitionScriptFor(caseConfig));
  }

  public IvyScriptCodeBuilder append(TaskService taskService, TaskConfig taskConfig) {
    return append(new TaskDefinitionBuilder(taskService).buildDefinitionFor(taskConfig));
  }

  public IvyScriptCodeBuilder appendUpdate(TaskService taskService, TaskConfig taskConfig) {
    return append(new TaskDefinitionBuilder(taskService).buildUpdateScriptFor(taskConfig));
  }

  public IvyScriptCodeBuilder append(TaskService taskService, TaskConfigs taskConfigs) {
    return append(new TaskDefinitionBuilder(taskService).buildDefinitionsFor(taskConfigs));
  }

  public IvyScriptCodeBuilder appendForIntermediateEvent(TaskService taskService, TaskConfig taskConfig,
          IvyScriptExpression eventId, IntermediateEventTimeout timeout) {
    // Emits three fragments in this order: the task definitions, then the event definition, then
    // the intermediate-event task definition. Two separate TaskDefinitionBuilder instances produce
    // the two task fragments.
    return append(new TaskDefinitionBuilder(taskService).buildIntermediateEventDefinitionsFor(taskConfig))
            .append(EventDefinitionBuilder.buildDefinitionFor(eventId, timeout))
            .append(new TaskDefinitionBuilder(taskService).buildDefinitionForIntermediateEvent());
  }

  public IvyScriptCode toScript() {
    return new IvyScriptCode(builder.toString());
  }

  @Override
  public String toString() {
    return builder.toString();
  }

}
