/*
 * Base for analyses that walk one script source through the engine's type analysis and collect
 * results from the TypeAnalyzer callbacks. A subclass stores its search criteria and then calls
 * search(). During that call the engine invokes the subclass's overridden callbacks on this same
 * instance. Analysis errors end the search with an exception.
 */
package ch.veltavan.ivy.scripting.language.check.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.TypeAnalyzer;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public abstract class ArtefactFinder implements TypeAnalyzer
{
  private final String sourceCode;
  private final IvyScriptEngine engine;
  private final IIvyScriptContext context;

  protected ArtefactFinder(String sourceCode, IvyScriptEngine engine, IIvyScriptContext context)
  {
    // Only the source is checked here. The engine and context are stored as given.
    API.checkParameterNotNull(sourceCode, "sourceCode");
    this.sourceCode = sourceCode;
    this.engine = engine;
    this.context = context;
  }

  protected final void search() throws IvyScriptException
  {
    // Passing this as the analyzer is what routes the engine's callbacks into the subclass during
    // the analysis.
    IIvyScriptEngine.AnalizationResult result = engine.analyze(sourceCode, context, null, this);
    if (!result.errors.isEmpty())
    {
      // Only the first reported error is thrown. Any further errors in the result are dropped.
      throw result.errors.iterator().next();
    }
  }

  protected IIvyScriptClassRepository getClassRepository()
  {
    return engine.getClassRepository();
  }
}
