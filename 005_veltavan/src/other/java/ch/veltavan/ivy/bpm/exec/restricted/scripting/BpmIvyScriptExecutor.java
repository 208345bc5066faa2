/*
 * Runs IvyScript instructions for the process engine under a chosen security identity and maps
 * script failures to engine errors. Instruction execution is overridden to go through
 * executeSecurely. By default that runs as the session supplied by the provider, and after
 * asSystem it runs as the system. withMacroExpansion exposes a hook object as variable "engine",
 * whose methods expand macros against the same context and engine. execute wraps the base result
 * in BpmIvyScriptResult so that invocation errors also become engine errors.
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
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.localized.ILocalizedStrings;
import ch.veltavan.log.Logger;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.List;
import java.util.concurrent.Callable;

public class BpmIvyScriptExecutor extends AbstractIvyScriptExecutor<BpmIvyScriptExecutor> {

  private static final Logger LOGGER = Logger.getClassLogger(BpmIvyScriptExecutor.class);
  private final Provider<ISession> sessionProvider;
  /**
   * Starts as REQUEST_SESSION, and only asSystem changes it; NONE is never assigned in this class.
   */
  private SecurityEnvironment securityEnvironment = SecurityEnvironment.REQUEST_SESSION;

  @Inject
  public BpmIvyScriptExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext scriptContext, Provider<ISession> sessionProvider) {
    super(ivyScriptEngine, scriptContext);
    this.sessionProvider = sessionProvider;
  }

  public BpmIvyScriptExecutor forMacro(IvyScriptCode macroScriptToExecute) {
    // Registers the engine hook before the script is set, so the macro script can call the hook's
    // methods.
    return withMacroExpansion().forScript(macroScriptToExecute);
  }

  /**
   * Makes a hook available to the script as variable "engine", through which it can expand macros.
   */
  public BpmIvyScriptExecutor withMacroExpansion() {
    return withValueForVariable(new IvyScriptEngineHook(), "engine");
  }

  public BpmIvyScriptExecutor asSystem() {
    // Changes this executor's state, so every later instruction it runs uses the system identity,
    // not only the next one.
    securityEnvironment = SecurityEnvironment.SYSTEM;
    return this;
  }

  /**
   * Executes the given ivy script instruction(s)
   */
  @Override
  public BpmIvyScriptResult execute() {
    return new BpmIvyScriptResult(super.execute());
  }

  @Override
  protected Object executeInstruction(IIvyScriptInstruction instruction, IIvyScriptContext execContext) throws Exception {
    // Wraps the base instruction execution in the identity selected by securityEnvironment.
    return executeSecurely(() -> super.executeInstruction(instruction, execContext));
  }

  private Object executeSecurely(Callable<Object> action) throws Exception {
    return switch (securityEnvironment) {
      case SYSTEM -> Sudo.call(action);
      case REQUEST_SESSION -> {
        // The session is taken from the provider when the instruction executes, not at
        // construction, so the instruction runs as the session current at that moment.
        ISession session = sessionProvider.get();
        var securityContext = session.getSecurityContext();
        yield securityContext.executeAs(action, session);
      }
      // Runs the action directly, with no change of identity.
      case NONE -> action.call();
    };
  }

  @Override
  protected RuntimeException declarationException(IvyScriptException ex) {
    // Declaration problems become a system error with the script exception as cause. Execution
    // errors are instead converted with the script error code, and aborts become
    // RequestAbortedException.
    return BpmSystemErrorBuilder.create().withCause(ex).build();
  }

  @Override
  protected RuntimeException executionException(Exception ex) {
    return new BpmErrorConverter(ex).toBpmError(ErrorCode.IVY_ERROR_SCRIPT);
  }

  @Override
  protected RuntimeException abortException(IvyScriptEnginePerformer.AbortException ex) {
    return new RequestAbortedException(ex);
  }

  /**
   * Evaluates the variables of the script context.
   */
  public List<Variable> evaluateVariables() {
    // Reads the variables from the inherited context field, so the result reflects whatever values
    // the last execution left there.
    return new IvyScriptContextVariableProvider(context).getVariables();
  }

  private static enum SecurityEnvironment {
    SYSTEM,
    REQUEST_SESSION,
    NONE;
  }

  /**
   * An inner class so it can reach the executor's context and engine; the script calls its methods
   * by name, which is why the unused warnings are suppressed.
   */
  private class IvyScriptEngineHook {

    @SuppressWarnings("unused")
    public String expandMacros(String macro) {
      try {
        return MacroExpanderFactory.getInstance().expandMacros(macro, context, ivyScriptEngine);
      } catch (MacroException ex) {
        // On failure the error is logged and the unexpanded macro text is returned instead of
        // throwing, so the script continues with the raw text.
        LOGGER.error("Could not expand macros in [" + macro + "]", ex);
        return macro;
      }
    }

    @SuppressWarnings("unused")
    public ILocalizedStrings expandMacrosToLocalizedStrings(String macro) {
      // Expansion is deferred into a supplier handed to ILocalizedStrings.create, so it runs only
      // when that supplier is invoked.
      return ILocalizedStrings.create(() -> expandMacros(macro));
    }
  }

}
