package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.java.JavaRuntimeManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * The {@link IIvyScriptEngine} in its default configuration for coded expressions and scripts.
 */
public class StandardIvyScriptEngineProvider implements IvyScriptEngineProvider
{
  private final ProjectModel project;

  public StandardIvyScriptEngineProvider(ProjectModel project)
  {
    this.project = project;
  }

  /**
   * The engine is owned by the runtime manager and fetched on each get, so this provider holds
   * nothing to release.
   */
  @Override
  public void close()
  {
    // nothing to cleanup
  }

  @Override
  public IIvyScriptEngine get()
  {
    return JavaRuntimeManager.instance().getOrCreateIvyScriptEngine(project);
  }
}
