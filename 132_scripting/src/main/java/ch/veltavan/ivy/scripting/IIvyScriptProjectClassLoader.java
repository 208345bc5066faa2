package ch.veltavan.ivy.scripting;

import org.eclipse.core.resources.IProject;

/**
 * Specifies a project class loader used by IvyScript.
 * 
 */
public interface IIvyScriptProjectClassLoader
{

  /**
   * Returns the project associated with this class loader.
   * 
   * @return project associated with this class loader
   */
  public IProject getProject();

  /**
   * A project class loader is in the state deprecated if a new project class loader for this project was
   * requested.
   * 
   * Deprecated ClassLoader are used to produce disposable script engines that only exist for the lifetime of
   * the deprecated loader. Script Engines from deprecated Loader shall not be used in further constructs.
   * However running executions may need deprecated engines.
   * 
   * @return deprecated
   */
  public boolean isDeprecated();

  /**
   * Returns the generation counter
   * 
   * @return generation
   */
  public int getGeneration();

}
