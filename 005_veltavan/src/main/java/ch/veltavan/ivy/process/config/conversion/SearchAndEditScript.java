/*
 * Applies a script refactoring to the IvyScripts of a process. edit resets the change counter,
 * builds a fresh refactorer and hands this object to a ScriptRefactorer, which calls back
 * refactorScript with each script. Each callback filters by the search pattern, then rewrites the
 * script in a context declaring its variables, and counts the script when the text differs. The
 * counter and the refactorer are per-run instance state, so refactorScript depends on edit having
 * set them, and one instance should not run two edits at the same time.
 */
package ch.veltavan.ivy.process.config.conversion;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactoring;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.MissingTypeStrategy;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.Objects;

abstract class SearchAndEditScript extends SearchAndEdit implements ScriptRefactoring {

  private static final Logger LOGGER = Logger.getPackageLogger(RenameType.class);

  private int changes;
  private IvyScriptRefactorer refactorer;

  protected SearchAndEditScript(String message, String pattern) {
    super(message, pattern);
  }

  @Override
  Edit edit(IProcess process, IIvyScriptEngine engine, MissingTypeStrategy missingTypes) throws Exception {
    // Reset first so the returned Edit counts only the scripts changed in this run.
    this.changes = 0;
    this.refactorer = createRefactorer(engine, missingTypes);
    edit(process.getModel());
    return new Edit(message(), changes);
  }

  protected abstract IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, MissingTypeStrategy missingTypes);

  private void edit(ch.veltavan.ivy.process.model.Process process) {
    new ScriptRefactorer(this).refactorProcess(process);
  }

  @Override
  public String refactorScript(String script, IvyScriptInscriptionModel scriptModel) {
    // asPredicate uses find, so a match anywhere in the script is enough; scripts without one are
    // returned unchanged and are never parsed.
    if (!searchPattern().asPredicate().test(script)) {
      return script;
    }
    try {
      String refactoredScript = refactorer.refactor(script, toScriptContext(scriptModel));
      // Counts once per script, however many spots inside it were rewritten.
      if (!Objects.equals(script, refactoredScript)) {
        changed();
      }
      return refactoredScript;
    } catch (IvyScriptException ex) {
      LOGGER.warn("Cannot convert ivyScript ''{0}''.", ex, script);
      return script;
    }
  }

  private IIvyScriptContext toScriptContext(IvyScriptInscriptionModel scriptModel)
          throws IvyScriptVariableAlreadyDeclaredException, FailedToResolveVariableType {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
    Variable[] variables = scriptModel.getVariables().toArray(Variable[]::new);
    for (Variable variable : variables) {
      // A variable with a null type aborts this script through FailedToResolveVariableType, which
      // the catch in refactorScript turns into a warning.
      if (variable.getType() == null) {
        throw new FailedToResolveVariableType(variable);
      }
    }
    context.declareVariables(variables);
    return context;
  }

  /**
   * Adds to the count reported in the Edit of the running edit call.
   */
  protected void changed() {
    changes++;
  }

  private static class FailedToResolveVariableType extends IvyScriptException {

    public FailedToResolveVariableType(Variable variable) {
      super("Failed to resolve type of '"+variable.getName()+"' variable");
    }

  }
}
