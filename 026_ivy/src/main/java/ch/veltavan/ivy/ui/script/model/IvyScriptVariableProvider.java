/*
 * Keeps script variables keyed by name and tells observers of each change. Every write copies the
 * current map, changes the copy, wraps it as unmodifiable and swaps it into the volatile field, so
 * readers always see a whole snapshot.
 */
package ch.veltavan.ivy.ui.script.model;

import ch.veltavan.ivy.scripting.types.classmembers.IVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Default {@link IIvyScriptVariableProvider} implementation which extends the {@link Observable} class.
 * A {@link IvyScriptVariableProvider} sends the new variable list, or the added or removed {@link IVariable}, as argument through the
 * {@link Observable#notifyObservers(Object)}.
 */
public class IvyScriptVariableProvider extends Observable implements IIvyScriptVariableProvider {

	/**
	 * Never null after construction; it is replaced on each change, never edited in place.
	 */
	private volatile Map<String, IVariable> fVariables;

	public IvyScriptVariableProvider() {
		this(null);
	}

	public IvyScriptVariableProvider(List<? extends IVariable> variables) {
		setVariables(variables);
	}

	@Override
	public void setVariables(List<? extends IVariable> variables) {
		// Skips work when sizes match and all are present, so passing [a, b] over {b, a} notifies
		// no one; a list with a repeated name yields a smaller map, so it never matches later.
		if (fVariables == null
				|| (variables == null || fVariables.size() != variables.size())
				|| !fVariables.values().containsAll(variables)) {
			if (variables != null) {
				Map<String, IVariable> variableMap = new LinkedHashMap<String, IVariable>(variables.size());
				for (IVariable variable : variables) {
					variableMap.put(variable.getName(), variable);
				}
				setVariableMap(variableMap);
			} else {
				// A null list empties the map, and observers get null.
				fVariables = Collections.emptyMap();
			}
			updateObservers(variables);
		}
	}
	
	@Override
	public void addVariable(IVariable var) {
		if (var == null) {
			return;
		}
		
		Map<String, IVariable> variableMap = new LinkedHashMap<String, IVariable>(fVariables);
		// A repeated name replaces the old entry but keeps its insertion position.
		variableMap.put(var.getName(), var);
		setVariableMap(variableMap);
		updateObservers(var);
	}
	
	@Override
	public void removeVariable(String name) {
		if (fVariables.containsKey(name)) {
			Map<String, IVariable> variableMap = new LinkedHashMap<String, IVariable>(fVariables);
			IVariable remove = variableMap.remove(name);
			if (remove != null) {
				setVariableMap(variableMap);
				updateObservers(remove);
			}
		}
	}

	@Override
	public IVariable getVariable(String name) {
		return fVariables.get(name);
	}

	@Override
	public List<IVariable> getVariables() {
		// Variables with a null type are left out here, though getVariable and getVariableNames
		// still include them.
		return new ArrayList<IVariable>(
				fVariables.values().stream().filter(var -> var.getType() != null).collect(Collectors.toList()));
	}

	@Override
	public Set<String> getVariableNames() {
		// Returns the key set of the current unmodifiable snapshot, which later changes do not
		// update.
		return fVariables.keySet();
	}

	private void updateObservers(Object arg) {
		// Without setChanged, notifyObservers does nothing.
		setChanged();
		notifyObservers(arg);
	}

	private void setVariableMap(Map<String, IVariable> variableMap) {
		fVariables = Collections.unmodifiableMap(variableMap);
	}

}
