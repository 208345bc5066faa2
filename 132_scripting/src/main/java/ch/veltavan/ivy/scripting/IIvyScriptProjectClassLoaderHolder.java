package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.project.model.Project;

import java.util.List;

/**
 * A {@link IIvyScriptProjectClassLoaderHolder} extends the {@link IIvyScriptClassLoaderHolder} with additional methods that
 * allow to access the required projects.
 * It also extends compile-time support for projects by allowing to check for existence of Ivy Script class definitions.
 */
public interface IIvyScriptProjectClassLoaderHolder extends IIvyScriptChangeableClassLoaderHolder
{
  /**
   * @return the {@link IIvyScriptClassLoaderHolder} for the required projects
   */
  public List<IIvyScriptProjectClassLoaderHolder> getRequiredClassLoaderHolders();


  /**
   * @return the {@link IIvyScriptClassLoaderHolder} that depends on this holder
   */
  public List<IIvyScriptProjectClassLoaderHolder> getDependentClassLoaderHolders();


  /**
   * @return the {@link Project}
   */
  Project project();


  /**
   * Checks if the class exists. This can be used to resolve types like 'demo.Task' inside Ivy Script Code.
   * @param className the name of the class
   * @return true if it exists, else false
   */
  boolean existsIvyScriptClassDefinition(String className);


  /**
   * Name of the holder 
   */
  @Override
  default String getName()
  {
    // The holder is named after the project name, while ScriptEngineConfiguration names engines by
    // project id. The two labels can differ for the same project.
    return project().name();
  }
}
