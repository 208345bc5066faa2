/*
 * Wraps another script context so that reads pass straight through to it, while every write, such
 * as declaring variables, setting values or registering value factories, throws
 * UnsupportedOperationException. Cloning also clones the wrapped context.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableNotFoundException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a proxy and implements read-only access to an IvyScriptContext.
 * While read-access is allowed all other operation throw an UnsupportedOperationException.
 */
public class ReadOnlyContext implements IIvyScriptContext {

	private IIvyScriptContext fWrappedContext;
	
	public ReadOnlyContext(IIvyScriptContext context) {
		fWrappedContext = context;
	}
	
	@Override
	public void declareVariable(String name, IIvyClass<?> type)
			throws UnsupportedOperationException {
		throwUnsupported();
	}

	@Override
	public void declareVariables(IVariable[] variables)
			throws UnsupportedOperationException {
		throwUnsupported();
	}

	@Override
	public Object getObject(String name)
			throws IvyScriptVariableNotFoundException {
		return fWrappedContext.getObject(name);
	}

	@Override
	public Object getObjectInitialized(String name)
			throws UnsupportedOperationException, IvyScriptVariableNotFoundException {
		// Reads through getObject rather than the wrapped getObjectInitialized; a null value
		// throws UnsupportedOperationException instead of being initialized.
		Object value = fWrappedContext.getObject(name);
		if (value == null)
			throwUnsupported();
		return value;
	}

	@Override
	public Object getObjectOrNull(String name) {
		return fWrappedContext.getObjectOrNull(name);
	}

	@Override
	public IIvyScriptContext getOuterContext() {
		// Returns the wrapped context itself, not a read-only view of it.
		return fWrappedContext;
	}

	@Override
	public List<String> getVariableNames() {
		return fWrappedContext.getVariableNames();
	}

	@Override
	public List<String> getVariableNamesOfCurrentContext() {
		return fWrappedContext.getVariableNamesOfCurrentContext();
	}

	@Override
	public IIvyClass<?> getVariableType(String variableName)
			throws IvyScriptVariableNotFoundException {
		return fWrappedContext.getVariableType(variableName);
	}

	@Override
	public IIvyClass<?> getVariableTypeOrNull(String variableName) {
		return fWrappedContext.getVariableTypeOrNull(variableName);
	}

	@Override
	public List<Variable> getVariables() {
		// Builds a new list of new Variable objects with the same name and type, so changes to the
		// returned list or its elements do not reach the wrapped context's own list or objects.
		List<Variable> variables = fWrappedContext.getVariables();
		List<Variable> copies = new ArrayList<Variable>(variables.size());
		for (Variable v : variables) {
			copies.add(new Variable(v.name, v.type));
		}
		return copies;
	}

	@Override
	public boolean hasVariable(String name) {
		return fWrappedContext.hasVariable(name);
	}

	@Override
	public void setObject(String name, Object value)
			throws UnsupportedOperationException {
		throwUnsupported();
	}

	@Override
	public void setActiveValueFactory(String name, IValueFactory valuefactory)
			throws IvyScriptException {
		throwUnsupported();
	}

	@Override
	public void setLazyValueFactory(String name, IValueFactory valuefactory)
			throws IvyScriptException {
		throwUnsupported();
	}

	@Override
	public ReadOnlyContext clone() {
		try
		{
			// super.clone copies the field reference, so it is replaced with a clone of the
			// wrapped context to keep the two views from sharing the same wrapped object.
			final ReadOnlyContext clone = (ReadOnlyContext)super.clone();
			clone.fWrappedContext = fWrappedContext.clone();
			return clone;
		}
		catch (CloneNotSupportedException ex)
		{
			// Turns the checked exception into an unchecked one.
			throw new IllegalStateException("Could not clone the readonly context.", ex); //$NON-NLS-1$
		}
	}
	
	private void throwUnsupported() throws UnsupportedOperationException{
		throw new UnsupportedOperationException("Write-access not supported on read-only context");
	}

}
