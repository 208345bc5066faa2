/*
 * Base for searches that run the engine's analysis over one expression and receive its findings
 * through the TypeAnalyzer callbacks that subclasses override. A subclass sets up its own state
 * and then calls search, which passes the finder itself as the analyzer, so the callbacks reach
 * the subclass while analysis runs.
 */
package ch.veltavan.ivy.scripting.internal.language.check;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.IvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

/**
 * Search in a given expression for artifacts within a given IvyScriptContext.
 */
public abstract class ArtefactFinder implements TypeAnalyzer
{
  private final String source;
  private final IvyScriptEngine engine;
  private final IIvyScriptContext context;
  /**
   * Only the expression is checked for null; engine and context are stored as given.
   */
  protected ArtefactFinder(String expression, IvyScriptEngine engine, IIvyScriptContext context)
  {
    API.checkParameterNotNull(expression, "sourceCode");
    this.source = expression;
    this.engine = engine;
    this.context = context;
  }

  protected final void search() throws IvyScriptException
  {
    // Analysis errors are not returned: the first one is rethrown and any others are dropped, and
    // the cast expects it to be an IvyScriptRuntimeException.
    IIvyScriptEngine.AnalizationResult result = engine.analyze(source, context, null, this);
    if (!result.errors.isEmpty())
    {
      throw (IvyScriptRuntimeException) result.errors.iterator().next();
    }
  }

  protected IIvyScriptClassRepository getClassRepository()
  {
    return engine.getClassRepository();
  }
}
