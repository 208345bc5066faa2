package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.imprt.ImportManager;

import java.util.Objects;

/**
 * Holds the configuration of how a preconfigured script engine should look like
 * when a new engine is created from the {@link IIvyScriptManager}.
 */
public class ScriptEngineConfiguration 
{
  /**
   * prefix for model validation class loader
   */
  public static final String VALIDATION_FOR = "Validation for ";
  private final String name;
  private final IIvyScriptClassLoaderHolder classLoaderHolder;
  private final ImportManager.Initializer initializer;
  
  private ScriptEngineConfiguration(String name, 
          IIvyScriptClassLoaderHolder holder,
          ImportManager.Initializer initializer)
  {
    this.name = name;
    this.classLoaderHolder = holder;
    this.initializer = initializer;
  }
  
  /**
   * Creates a configuration that is associated with a project.
   * @param holder the class loader holder used to load code, sql and all other managed datasets
   * @return the configuration for the engine
   */
  public static ScriptEngineConfiguration createForProject(IIvyScriptProjectClassLoaderHolder holder)
  {
    // The name is "Project " plus the project id, and equals and hashCode use only this name. Two
    // configurations for the same project id are equal even when their holders differ.
    return new ScriptEngineConfiguration("Project "+holder.project().id(), holder, null);
  }

  /**
   * Creates a configuration that is associated with a project.
   * Uses a special import manager {@link ImportManager.Initializer initializer} to initial the underlying project {@link ImportManager}.
   * @param holder the class loader holder used to load code, sql and all other managed datasets
   * @param initializer the initializer that is used to initialize the import manager
   * @return the configuration for the engine
   */
  public static ScriptEngineConfiguration createForProject(IIvyScriptProjectClassLoaderHolder holder, ImportManager.Initializer initializer)
  {
    // This gives the same name as the one-argument form, so adding an initializer does not make
    // the configuration unequal to one without it.
    return new ScriptEngineConfiguration("Project "+holder.project().id(), holder, initializer);
  }
  
  /**
   * Creates a default configuration
   * @return the default configuration for the engine
   */
  public static ScriptEngineConfiguration createDefault(IIvyScriptClassLoaderHolder holder)
  {
    // Every standalone configuration gets the name "Standalone", so all of them are equal whatever
    // holder is passed.
    return new ScriptEngineConfiguration("Standalone", holder, null);
  }

  /**
   * an engine configuration for model validation, identified by the name of the given class loader holder
   */
  public static ScriptEngineConfiguration createForValidation(IIvyScriptClassLoaderHolder holder)
  {
    // Example: a holder named "Project demo" gives the name "Validation for Project demo".
    return new ScriptEngineConfiguration(VALIDATION_FOR + holder.getName(), holder, null);
  }

  /**
   * The class loader holder that should provide the class loader to load code, sql and all other managed datasets.
   * @return The classLoaderHolder for this configuration
   */
  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }
  
  /**
   * This (special) initializer is used to initialize a new created import manager to an specific configuration of a project.
   * @return The initializer to initialize a new import manager
   */
  public ImportManager.Initializer getProjectImportInitializer()
  {
    // Null for configurations created without an initializer.
    return initializer;
  }
  
  @Override
  public String toString()
  {
    return "EngineConfiguration [name=" + name + "]";
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name);
  }

  /**
   * Checks if the given configuration is equals to this one. 
   * @param obj the other configuration to check
   * @return true if they are equals
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    ScriptEngineConfiguration other = (ScriptEngineConfiguration) obj;
    // Only the name is compared, matching hashCode. The holder and initializer are ignored.
    return Objects.equals(name, other.name);
  }
  
}
