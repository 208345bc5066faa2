/*
 * Hands out one IvyScript engine per request scope: the engine is taken from the injected project
 * data class manager once, at construction, and every later get returns that same instance.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.di;

import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.google.inject.Provider;

import jakarta.inject.Inject;

@IvyRequestScoped
public class IvyScriptEngineProvider implements Provider<IIvyScriptEngine>
{
  private final IIvyScriptEngine engine;

  @Inject
  public IvyScriptEngineProvider(IProjectDataClassManager dataClassManager)
  {
    this.engine = dataClassManager.getIvyScriptEngine();
  }

  @Override
  public IIvyScriptEngine get()
  {
    return engine;
  }

}
