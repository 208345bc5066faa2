/*
 * Describes the input parameters of a callable start as name, type and declaration aspects. Its
 * mapping table lives under the input-parameter table aspect rather than the action table aspect.
 * Setting parameters writes all three aspects, but reading rebuilds Variables from the names and
 * types only. The signature accessors throw UnsupportedOperationException.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.datawrapper.IStartInParamInfo;
import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallStartInputInfo extends CallBaseInfo implements IStartInParamInfo {

	/**
	 * Aspects that representsAspect claims in addition to the inherited ones.
	 */
	private static final List<String> OWN_ASPECTS = Arrays.asList(new String[] { Aspects.INPUT_PARAMETER_NAMES,
			Aspects.INPUT_PARAMETER_TYPES, Aspects.INPUT_PARAMETER_DECL });

	public CallStartInputInfo(DataWrapperNode<?> dw) {
		super(dw);
	}

	@Override
	public void setInputParameters(Variable[] parameters) {
		assert (parameters != null) : "parameters must not be null";
		setParameters(parameters, Aspects.INPUT_PARAMETER_NAMES, Aspects.INPUT_PARAMETER_TYPES);

		// One "Type name;" line per parameter, for example "String a;\nInteger b;\n". No
		// parameters gives an empty declaration.
		StringBuilder sb = new StringBuilder();
		for (Variable variable : parameters) {
			sb.append(variable.type.getName());
			sb.append(' ');
			sb.append(variable.name);
			sb.append(";\n");
		}

		setText(Aspects.INPUT_PARAMETER_DECL, sb.toString());
	}

	/**
	 * Final, so subclasses extend the result through addInVariables instead.
	 */
	public final Variable[] getInputParameters() {
		List<Variable> variables = new ArrayList();

		addInVariables(variables);
		return variables.toArray(new Variable[variables.size()]);
	}

	protected void addInVariables(List<Variable> variables) {
		addParameters(Aspects.INPUT_PARAMETER_NAMES, Aspects.INPUT_PARAMETER_TYPES, variables);
	}

	/**
	 * When the names aspect is absent, the default is a single parameter named after the PARAM
	 * process variable, read together with defaultParTypes.
	 */
	protected String defaultParNames() {

		return IvyScriptProcessVariables.PARAM.getVariableName();
	}

	protected String defaultParTypes() {

		return "1\n1\n<>\n";
	}

	public String getAspectActionTable() {
		return Aspects.INPUT_PARAMETER_TABLE;
	}

	public String getSignatureName() {
		throw new UnsupportedOperationException("Not supported yet");
	}

	public void setSignatureName(String signatureName) {
		throw new UnsupportedOperationException("Not supported yet");
	}

	public MethodSignature getCallSignature() {
		throw new UnsupportedOperationException("Not supported yet");
	}

	public boolean representsAspect(String aspect) {
		if ((!OWN_ASPECTS.contains(aspect)) && (!super.representsAspect(aspect))) {
			return false;
		}
		return true;
	}
}
