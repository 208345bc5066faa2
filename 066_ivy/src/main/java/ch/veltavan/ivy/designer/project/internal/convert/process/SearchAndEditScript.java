/*
 * Runs a search-and-edit step over the ivyScripts of a process. edit resets a change counter,
 * builds a refactorer for the missing type names, and hands this object to ScriptRefactorer as its
 * ScriptRefactoring callback. Each refactorScript call first skips scripts the pattern does not
 * find. It refactors the rest in a context built from the inscription's variables and counts a
 * change when the text differs. The counter and refactorer are instance state, so one edit must
 * finish before the next one starts on the same instance.
 */
package ch.veltavan.ivy.designer.project.internal.convert.process;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorer;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactoring;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.refactor.IvyScriptRefactorer;
import ch.veltavan.ivy.scripting.language.refactor.Type;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.Objects;

abstract class SearchAndEditScript extends SearchAndEdit implements ScriptRefactoring
{

  private static final Logger LOGGER = Logger.getPackageLogger(RenameType.class);

  private int changes;
  private IvyScriptRefactorer refactorer;

  protected SearchAndEditScript(String message, String pattern)
  {
    super(message, pattern);
  }

  @Override
  Edit edit(IProcess process, IIvyScriptEngine engine, List<JavaType> missingTypes) throws Exception
  {
    changes = 0;
    // This must be set before the process is walked, because refactorScript reads it.
    refactorer = createRefactorer(engine, toQualifiedNames(missingTypes));
    edit(process.getModel());
    return new Edit(message(), changes);
  }

  protected abstract IvyScriptRefactorer createRefactorer(IIvyScriptEngine engine, String[] qualifiedNames);

  /**
   * Maps each missing type to its qualified name, keeping list order. An empty list gives an empty
   * array.
   */
  private String[] toQualifiedNames(List<JavaType> missingTypes)
  {
    return missingTypes.stream()
      .map(Type::qualifiedName)
      .toArray(String[]::new);
  }

  private void edit(ch.veltavan.ivy.process.model.Process process)
  {
    new ScriptRefactorer(this).refactorProcess(process);
  }

  @Override
  public String refactorScript(String script, IvyScriptInscriptionModel scriptModel)
  {
    // asPredicate uses find, so a match anywhere in the script is enough. A script without a match
    // is returned unchanged, and no context is built for it.
    if (!searchPattern().asPredicate().test(script))
    {
      return script;
    }
    try
    {
      String refactoredScript = refactorer.refactor(script, toScriptContext(scriptModel));
      // Only a real textual difference counts, so a refactoring that returns identical text adds
      // nothing.
      if (!Objects.equals(script, refactoredScript))
      {
        changed();
      }
      return refactoredScript;
    }
    catch (IvyScriptException ex)
    {
      LOGGER.warn("Cannot convert ivyScript ''{0}''.", ex, script);
      return script;
    }
  }

  /**
   * Throws FailedToResolveVariableType if any variable lacks a type. That class extends
   * IvyScriptException, so refactorScript catches it, logs a warning and keeps the script as it
   * was.
   */
  private IIvyScriptContext toScriptContext(IvyScriptInscriptionModel scriptModel)
    throws IvyScriptVariableAlreadyDeclaredException, FailedToResolveVariableType
  {
    IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
    var variables = scriptModel.getVariables().toArray(Variable[]::new);
    for (Variable variable : variables)
    {
      if (variable.getType() == null)
      {
        throw new FailedToResolveVariableType(variable);
      }
    }
    context.declareVariables((IVariable[]) variables);
    return context;
  }

  protected void changed()
  {
    changes++;
  }

  private static class FailedToResolveVariableType extends IvyScriptException
  {
    public FailedToResolveVariableType(Variable variable)
    {
      super("Failed to resolve type of '" + variable.getName() + "' variable");
    }
  }
}
