/*
 * Evaluates one compiled Ivy script instruction in a private script context, binding caller values
 * to named variables and reading back a result variable. The constructor derives the context from
 * the rich dialog metadata context and declares the given context variables. evaluateModelValue
 * sets each variable by position, clears the result, runs the engine and returns the result or
 * null. isRowBased inspects the instruction's used variables on its first call and caches whether
 * it depends on the value, entry or record variables.
 */
package ch.veltavan.ivy.richdialog.widgets.components.models;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.IvyScriptUtil;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.Set;

/**
 * Adapter that evaluates defined variables into an instruction.
 */
public class IvyScriptModelAdapter implements IIvyScriptModelAdapter {
  public static enum AdapterType {
    LABEL, ICON, TOOLTIP, KEY_FIELD, EDITABLE
  }

  private static final Logger LOGGER = Logger.getPackageLogger(IvyScriptModelAdapter.class);
  private final IIvyScriptInstruction fInstruction;
  private final IIvyScriptEngine fIvyScriptEngine;
  /**
   * Created once in the constructor and reused by every evaluation, so each call overwrites the
   * same variables.
   */
  private final IIvyScriptContext context;
  private String[] fVariableNames;
  private String fResultVariableName;
  /**
   * Boxed so that null means not yet computed.
   */
  private Boolean isInscriptionRowBased;

  public IvyScriptModelAdapter(IIvyScriptEngine ivyScriptEngine, IIvyScriptInstruction instruction,
      String resultVariableName, Variable[] contextVariables, String... variableNames) {
    assert ivyScriptEngine != null : "Parameter _ivyScriptEngine must not be null";
    assert instruction != null : "Parameter _instruction must not be null";
    assert resultVariableName != null : "Parameter _resultVariableName must not be null";
    assert variableNames != null : "Parameter _variableNames must not be null";
    for (String name : variableNames) {
      assert name != null : "Parameter name must not be null";
    }
    fIvyScriptEngine = ivyScriptEngine;
    fInstruction = instruction;
    fVariableNames = variableNames;
    fResultVariableName = resultVariableName;
    // If the metadata lookup fails, the error is logged and a null base context is passed to the
    // factory instead of aborting construction.
    IIvyScriptContext baseContext = null;
    try {
      baseContext = RichDialogMetaData.getIvyScriptContext();
    }
    catch (PersistencyException ex) {
      LOGGER.error("Could not create context", ex);
    }
    catch (IvyScriptException ex) {
      LOGGER.error("Could not create context", ex);
    }
	context = IvyScriptContextFactory.createIvyScriptContext(baseContext);
    // contextVariables must be a non-null array; null entries are skipped, and an already declared
    // name is logged and skipped so construction still completes.
    for (Variable variable : contextVariables) {
    	try {
    		if (variable!=null) {
    			context.declareVariable(variable.name,variable.type);
    		}
		} catch (IvyScriptVariableAlreadyDeclaredException ex) {
			LOGGER.error("Could not create context", ex);
		}
	}
  }

  @Override
  public Object evaluateModelValue(Object... values) throws IvyScriptException {
    assert values != null : "Parameter values must not be null";
    // Values bind by position, so values[i] goes to fVariableNames[i]; with names {a, b} and
    // values {x, y}, a gets x and b gets y.
    assert values.length == fVariableNames.length : "values.length must be equal to variableNames.length";
    for (int pos = 0; pos < values.length; pos++) {
    	LOGGER.debug("evaluateModelValue variables:{0} values:{1}", new Object[] {fVariableNames[pos], values[pos]});
        context.setObject(fVariableNames[pos], values[pos]);
    }
    // TODO what if context already has variable result with different type ?
    context.setObject(fResultVariableName, null);
    fIvyScriptEngine.execute(fInstruction, context);
    Object returnValue = context.getObjectOrNull(fResultVariableName);
    LOGGER.debug("evaluateModelValue return:{0}", new Object[] {returnValue});
    return returnValue;
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public boolean isRowBased() {
    if (isInscriptionRowBased == null) {
      Set<String> findUsedVariables = IvyScriptUtil.findUsedVariables(fInstruction);
      // The instruction is final, so this check runs once and the cached answer is reused on later
      // calls.
      isInscriptionRowBased =
          findUsedVariables.contains(IvyScriptProcessVariables.VALUE.getVariableName())
              || findUsedVariables.contains(IvyScriptProcessVariables.ENTRY.getVariableName())
              || findUsedVariables.contains(IvyScriptProcessVariables.RECORD.getVariableName());
    }
    return isInscriptionRowBased;
  }
}
