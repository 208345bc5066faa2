/*
 * Runs IvyScript through the inherited executor, but passes every single instruction through
 * executeSecurely, which reads securityEnvironment at that moment. By default an instruction runs
 * as the current request session; after asSystem() it runs through Sudo.call instead. Declaration,
 * execution and abort failures from the superclass are turned into BPM errors through the three
 * exception hooks, and execute() wraps its result in a BpmIvyScriptResult. withMacroExpansion
 * binds an IvyScriptEngineHook to the script variable "engine", so script code can expand macros
 * against the executor's own context and engine.
 */
package ch.veltavan.ivy.bpm.exec.restricted.scripting;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorConverter;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.error.RequestAbortedException;
import ch.veltavan.ivy.bpm.exec.internal.debug.IvyScriptContextVariableProvider;
import ch.veltavan.ivy.macro.MacroException;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.process.model.value.ErrorCode;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.execution.AbstractIvyScriptExecutor;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEnginePerformer;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Executes IvyScripts. This is a convenience-wrapper to all the various infrastructure necessary to
 * execute IvyScript.
 */
@SuppressWarnings("restriction")
public class BpmIvyScriptExecutor extends AbstractIvyScriptExecutor<BpmIvyScriptExecutor> {

  private static final Logger LOGGER = Logger.getClassLogger(BpmIvyScriptExecutor.class);

  private enum SecurityEnvironment {
    SYSTEM, REQUEST_SESSION, NONE
  }

  private final Provider<ISession> sessionProvider;
  /**
   * Starts as REQUEST_SESSION. asSystem() switches it to SYSTEM, and nothing in this class sets it
   * back, so the change lasts for the life of this instance.
   */
  private SecurityEnvironment securityEnvironment = SecurityEnvironment.REQUEST_SESSION;

  @Inject
  public BpmIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine,
          IIvyScriptContext context,
          Provider<ISession> sessionProvider) {
    super(ivyScriptEngine, context);
    this.sessionProvider = sessionProvider;
  }

  public BpmIvyScriptExecutor forMacro(IvyScriptCode macroScriptToExecute) {
    // Binds the macro hook first and then sets the script, so the script runs with the "engine"
    // variable already available.
    return withMacroExpansion().forScript(macroScriptToExecute);
  }

  public BpmIvyScriptExecutor withMacroExpansion() {
    return withValueForVariable(new IvyScriptEngineHook(), "engine");
  }

  public BpmIvyScriptExecutor asSystem() {
    this.securityEnvironment = SecurityEnvironment.SYSTEM;
    return this;
  }

  @Override
  public BpmIvyScriptResult execute() {
    // Wrapping the superclass result means its runtimeException hook builds BPM system errors
    // rather than the base result's exceptions.
    return new BpmIvyScriptResult(super.execute());
  }

  @Override
  protected Object executeInstruction(IIvyScriptInstruction instruction,
          IIvyScriptContext execContext) throws Exception {
    // Each instruction is wrapped on its own, so the security environment is applied per
    // instruction and not once for the whole script.
    return executeSecurely(() -> super.executeInstruction(instruction, execContext));
  }

  private Object executeSecurely(Callable<Object> action) throws Exception {
    return switch (securityEnvironment) {
      case SYSTEM -> {
        yield Sudo.call(action);
      }
      case REQUEST_SESSION -> {
        // The session is taken from the provider on every call rather than at construction, and
        // the action then runs as that session through its own security context.
        ISession session = sessionProvider.get();
        ISecurityContext securityContext = session.getSecurityContext();
        yield securityContext.executeAs(action, session);
      }
      case NONE -> {
        yield action.call();
      }
    };
  }

  @Override
  protected RuntimeException declarationException(IvyScriptException ex) {
    // Declaration errors carry only the cause; unlike execution errors they get no script error
    // code.
    return BpmSystemErrorBuilder.create()
            .withCause(ex)
            .build();
  }

  @Override
  protected RuntimeException executionException(Exception ex) {
    // Runtime failures are converted with the IVY_ERROR_SCRIPT error code.
    return new BpmErrorConverter(ex).toBpmError(ErrorCode.IVY_ERROR_SCRIPT);
  }

  @Override
  protected RuntimeException abortException(IvyScriptEnginePerformer.AbortException ex) {
    return new RequestAbortedException(ex);
  }

  /**
   * Evaluates the variables of current context and returns a list of variable models for API use
   *
   * @return list of variable models containing name, value and declaration type
   */
  public List<Variable> evaluateVariables() {
    // Reads the variables from the inherited context field, so the list reflects whatever state
    // the last execution left there.
    return new IvyScriptContextVariableProvider(context).getVariables();
  }

  /**
   * Facade support for enhanced IvyScripts
   */
  private class IvyScriptEngineHook {
    public String expandMacros(String macro) {
      try {
        // Uses the executor's own context and engine, so macros can refer to the same variables
        // the script sees.
        return MacroExpanderFactory.getInstance().expandMacros(macro, context, ivyScriptEngine);
      } catch (MacroException ex) {
        // On failure the error is logged and the input is returned as is, so a bad macro gives
        // back its literal text instead of stopping the script.
        LOGGER.error("Could not expand macros in [" + macro + "]", ex);
        return macro;
      }
    }

    public ILocalizedStrings expandMacrosToLocalizedStrings(String macro) {
      // Expansion is wrapped in a supplier, so it runs whenever ILocalizedStrings calls that
      // supplier, and the same fallback on MacroException applies.
      return ILocalizedStrings.create(() -> expandMacros(macro));
    }
  }

}
