/*
 * Accumulates ivy-Script fragments into one newline-separated script, turning model values such as
 * expressions, macros, mappings, call signatures, case configs, task configs and intermediate
 * events into text through the other builders of this package. Every append funnels into
 * append(String), which drops blank fragments and puts a newline only between non-empty pieces.
 * Methods return this so calls chain, and toScript or toString read the text at any point without
 * clearing it.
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
    /**
     * Holds the joined fragments, with no trailing newline after the last one.
     */
    private StringBuilder builder = new StringBuilder();

    public IvyScriptCodeBuilder() {
        this.builder = new StringBuilder();
    }

    /**
     * A blank first fragment leaves the builder empty.
     */
    public IvyScriptCodeBuilder(String firstCode) {
        this();
        this.append(firstCode);
    }

    public IvyScriptCodeBuilder append(IvyScriptCode code) {
        return append(code.getScript());
    }

    /**
     * Blank fragments are skipped so no empty lines appear: appending "a", "  ", then "b" yields
     * "a\nb".
     */
    public IvyScriptCodeBuilder append(String code) {
        if (StringUtils.isNotBlank(code)) {
            if (this.builder.length() > 0) {
                this.builder.append("\n");
            }
            this.builder.append(code);
        }
        return this;
    }

    /**
     * The raw expression is appended verbatim, with no terminator added.
     */
    public IvyScriptCodeBuilder append(IvyScriptExpression expression) {
        return append(expression.getRawExpression());
    }

    /**
     * A null macro is ignored; otherwise only the expansion call expression is appended, not an
     * assignment.
     */
    public IvyScriptCodeBuilder append(MacroExpression expression) {
        if (expression != null) {
            this.append(new ExpandMacroCodeBuilder(expression).toScript());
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

    /**
     * Uses the root process's data type, so the declared variable always has the process data
     * class, whatever the element.
     */
    public IvyScriptCodeBuilder appendOutVariableDeclarationFor(ProcessElement processElement) {
        return appendOutVariableDeclarationFor(processElement.getRootProcess().getDataType());
    }

    public IvyScriptCodeBuilder appendOutVariableDeclarationFor(QualifiedType outType) {
        // Declares a variable of the raw type, named by IvyScriptProcessVariables.OUT.
        appendVariableDeclaration(outType.getRawType(), IvyScriptProcessVariables.OUT.getVariableName());
        return this;
    }
    
    /**
     * Declares one variable per name, all of the root data type; an empty list appends nothing.
     */
    public IvyScriptCodeBuilder appendOutVariableDeclarationsFor(ProcessElement processElement, List<String> outVariableNames) {
        var dataType = processElement.getRootProcess().getDataType().getRawType();
        for (String variableName : outVariableNames) {
            appendVariableDeclaration(dataType, variableName);
        }
        
        return this;
    }

    /**
     * For ("com.x.Data", "in2") this appends "com.x.Data in2;"; neither part is checked.
     */
    public IvyScriptCodeBuilder appendVariableDeclaration(String dataType, String variableName) {
        var variableDeclaration = new StringBuilder().append(dataType)
                .append(" ")
                .append(variableName)
                .append(";").toString();
        return append(variableDeclaration);
    }

    /**
     * Declares the out variable before the element's output code, so that code can assign to it.
     */
    public IvyScriptCodeBuilder append(ScriptableOutput scriptableOutput) {
        return appendOutVariableDeclarationFor(scriptableOutput).append(scriptableOutput.getOutput());
    }

    public IvyScriptCodeBuilder append(Mapping mapping){
        return append(new Mappings(mapping));
    }

    public IvyScriptCodeBuilder append(Mappings mappings) {
        return append(MappingsConverter.toExecutableScript(mappings));
    }

    /**
     * Mapping statements come before the free code, so the code runs after them in the script.
     */
    public IvyScriptCodeBuilder append(MappingCode mappingCode) {
        return append(mappingCode.getMappings())
                .append(mappingCode.getCode());
    }

    public IvyScriptCodeBuilder append(CaseConfig caseConfig) {
        return append(CaseScriptBuilder.buildModificationScriptFor(caseConfig));
    }

    public IvyScriptCodeBuilder appendDefinition(CaseConfig caseConfig) {
        return append(CaseScriptBuilder.buildCaseDefinitionScriptFor(caseConfig));
    }

    /**
     * A fresh TaskDefinitionBuilder is created per call because that builder keeps appending to
     * its own text.
     */
    public IvyScriptCodeBuilder append(TaskService taskService, TaskConfig taskConfig) {
        return append(new TaskDefinitionBuilder(taskService).buildDefinitionFor(taskConfig));
    }
    
    public IvyScriptCodeBuilder appendUpdate(TaskService taskService, TaskConfig taskConfig) {
        return append(new TaskDefinitionBuilder(taskService).buildUpdateScriptFor(taskConfig));
    }

    public IvyScriptCodeBuilder append(TaskService taskService, TaskConfigs taskConfigs) {
        return append(new TaskDefinitionBuilder(taskService).buildDefinitionsFor(taskConfigs));
    }

    /**
     * Order matters. The first script declares calendarProxy and taskDef and adds taskDef to the
     * list. The second declares eventDef and removes the calendar override through calendarProxy.
     * The third emits only taskDef.setIntermediateEventDefinition(eventDef), which refers to
     * variables from both earlier scripts. It needs a new builder instance, because reusing the
     * first would emit that script again.
     */
    public IvyScriptCodeBuilder appendForIntermediateEvent(TaskService taskService, TaskConfig taskConfig, IvyScriptExpression eventId,
            IntermediateEventTimeout timeout) {
        return append(new TaskDefinitionBuilder(taskService).buildIntermediateEventDefinitionsFor(taskConfig))
                .append(EventDefinitionBuilder.buildDefinitionFor(eventId, timeout))
                .append(new TaskDefinitionBuilder(taskService).buildDefinitionForIntermediateEvent());
    }

    /**
     * Wraps the current text; the builder is not cleared, so later appends extend it.
     */
    public IvyScriptCode toScript() {
        return new IvyScriptCode(builder.toString());
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
