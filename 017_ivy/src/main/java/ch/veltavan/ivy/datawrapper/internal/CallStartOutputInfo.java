/*
 * Handles the output side of a callable start. This is a single result variable whose type comes
 * from a tuple declaration in the output declaration aspect, with mappings kept under the
 * output-parameter table aspect. When the configurator supplies process-creation mapping params,
 * updateElement rewrites the declaration from their output arguments and the defaults come from
 * the callee result mappings. Otherwise the inherited behaviour applies. The in variable is typed
 * from the element's own type, and its help context is switched to callee result mapping.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.AssignmentDescription;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.ICallStartOutParamInfo;
import ch.veltavan.ivy.datawrapper.util.ActionTableHelper;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.scripting.help.IvyScriptProcessVariableHelp;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.text.MessageFormat;
import java.util.List;

public class CallStartOutputInfo extends CallBaseInfo implements ICallStartOutParamInfo {

    /**
     * Name of the single output variable, used as the default parameter name and inside each
     * declaration written here.
     */
    private static final String RESULT = IvyScriptProcessVariables.RESULT.getVariableName();

    public CallStartOutputInfo(DataWrapperNode<?> dw) {
        super(dw);
    }

    @Override
    protected String defaultParNames() {
        return RESULT;
    }

    @Override
    protected String defaultParTypes() {
        return "1\n1\n<>\n";
    }

    public String getOutputParameterTypeDecl() {
        return getText(getAspectOutDecl(), "");
    }

    public String getAspectActionTable() {

        return Aspects.OUTPUT_PARAMETER_TABLE;
    }

    public String getAspectOutDecl() {

        return Aspects.OUTPUT_PARAMETER_DECL;
    }

    @Override
    public void updateElement(IProcessConfigurator configurator) {
        // The declaration is written before the inherited update runs, so later reads of this
        // aspect in that update see the new tuple declaration.
        ProcessCreationMappingParams mappingParams = configurator.getProcessCreationMappingParams();
        if (mappingParams != null) {
            List<VariableDesc> outputArguments = mappingParams.getOutputArguments();
            String tupleDecl = DatawrapperHelper.variableDescsToTupleDeclaration(outputArguments, RESULT);
            setText(getAspectOutDecl(), tupleDecl);
        }

        super.updateElement(configurator);
    }

    @Override
    protected List<AssignmentDescription> getDefaultAssignments(IProcessConfigurator configurator) {
        ProcessCreationMappingParams mappingParams = configurator.getProcessCreationMappingParams();
        // With mapping params present, the defaults come only from the callee result mappings, and
        // the parent's ACTION_INSCRIPTION_NONE check is not consulted.
        if (mappingParams != null) {
            return ActionTableHelper.toAssignments(mappingParams.getCalleeResultMappings());
        }

        return super.getDefaultAssignments(configurator);
    }

    @Override
    protected void addInVariables(List<Variable> variables) {
        super.addInVariables(variables);
        DataWrapperUtils.changeHelpContextOfVariable((List) variables, IvyScriptProcessVariables.IN.getVariableName(),
                IvyScriptProcessVariableHelp.HelpContext.CALLEE_RESULT_MAPPING);
    }

    @Override
    protected void addInVariablesDescriptions(List<VariableDesc> inVariables) {
        // Adds "in" typed with the element's data type, skipped when an equal description is
        // already in the list.
        VariableDesc inVariable = new VariableDesc(IvyScriptProcessVariables.IN.getVariableName(),
                DatawrapperHelper.getType(getZObject(), getZFacade(), null).getName());

        if (inVariables.contains(inVariable)) {
            return;
        }
        inVariables.add(inVariable);
    }

    @Override
    public void addOutVariables(List<Variable> variables) {
        VariableDesc resultDesc = getOutputVariableDesc();
        // The result variable is added only if its type name resolves in the class repository;
        // otherwise the list is left unchanged.
        IIvyClass<?> outVariable = getIvyScriptClassRepository().getIvyClassForName(resultDesc.getType().getName());
        if (outVariable != null) {
            variables.add(new Variable(resultDesc.getName(), outVariable,
                    IvyScriptProcessVariableHelp.HelpContext.CALLEE));
        }
    }

    @Override
    protected void addOutVariableDescriptions(List<VariableDesc> outputTypes) {
        VariableDesc outVariable = getOutputVariableDesc();
        // Prevents a duplicate result entry when descriptions are collected more than once into
        // the same list.
        if (outputTypes.contains(outVariable)) {
            return;
        }
        outputTypes.add(outVariable);
    }

    private VariableDesc getOutputVariableDesc() {
        String defaultParamDecl = MessageFormat.format("<> {0};", RESULT);
        // When the aspect is absent, a fallback declaration built from a fixed type token and the
        // result name is used, then converted to a type class by DatawrapperHelper.
        String actualParamDecl = getText(getAspectOutDecl(), defaultParamDecl);
        VariableDesc outVariable = new VariableDesc(IvyScriptProcessVariables.RESULT.getVariableName(),
                DatawrapperHelper.tupleDeclarationToTypeClass(actualParamDecl));
        return outVariable;
    }

    @Override
    public void setOutputParameters(Variable[] parameters) {
        // Exactly one parameter named after RESULT is required. For example, a String parameter is
        // written as "String result;".
        assert ((parameters.length == 1) && (RESULT.equals(parameters[0].name))) : "There must be only one output parameter for start sub and it must be called 'result'";
        String resultDecl = MessageFormat.format("{0} {1};", parameters[0].type.getName(), RESULT);
        setText(getAspectOutDecl(), resultDecl);
    }
}
