/*
 * Stores a call element's parameters as two parallel text aspects: comma-separated names and a
 * row-encoded list of type names. setParameters turns Variables into those two aspects.
 * addParameters reads them back, pairs names with types by position and resolves each type through
 * the class repository. Subclasses supply the text used when an aspect is absent.
 */
package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.ivy.datawrapper.DataWrapperNode;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.util.HelperStringArray;

import java.util.List;

public class CallBaseInfo extends ActionTableInfo {
	public CallBaseInfo(DataWrapperNode<?> dw) {
		super(dw);
	}

	public void setParameters(Variable[] parameters, String nameAspect, String typeAspect) {
		assert (parameters != null) : "parameters must not be null";
		assert (nameAspect != null) : "nameAspect must not be null";
		assert (typeAspect != null) : "typeAspect must not be null";
		String nameString;
		// Example: parameters a:String and b:Integer give the names "a,b" and the type names
		// String and Integer, which are row-encoded by HelperStringArray. No parameters gives an
		// empty names string.
		if (parameters.length != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(parameters[0].name);
			for (int i = 1; i < parameters.length; i++) {
				sb.append(',');
				sb.append(parameters[i].name);
			}
			nameString = sb.toString();
		} else {
			nameString = "";
		}
		String[] typeNames = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			typeNames[i] = parameters[i].type.getName();
		}
		String typesString = HelperStringArray.row2String(typeNames);

		setText(typeAspect, typesString);

		setText(nameAspect, nameString);
	}

	protected void addParameters(String nameAspect, String typeAspect, List<Variable> variables) {
		String names = getText(nameAspect, defaultParNames());
		// Only the whole string is trimmed, not each entry, so "a, b" yields " b" as the second
		// name. Empty names or types text yields no variables.
		names = names.trim();
		String types = getText(typeAspect, defaultParTypes());

		String[] nameArray = names.length() == 0 ? new String[0] : names.split(",");
		String[] typeNames = types.length() == 0 ? new String[0] : HelperStringArray.string2Row(types);

		// Names and types are paired by index, so the two counts must match.
		assert (nameArray.length == typeNames.length) : "Number of var names and var types should be equal";

		for (int i = 0; i < nameArray.length; i++) {
			IIvyClass<?> type = getIvyScriptClassRepository().getIvyClassForName(typeNames[i]);
			variables.add(new Variable(nameArray[i], type));
		}
	}

	/**
	 * Empty defaults mean an absent aspect adds no parameters.
	 */
	protected String defaultParNames() {
		return "";
	}

	protected String defaultParTypes() {
		return "";
	}
}
