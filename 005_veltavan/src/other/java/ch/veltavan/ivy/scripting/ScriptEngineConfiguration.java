/*
 * Describes a script engine by a string id and the class loader holder it draws classes from.
 * Instances come only from the factory methods, which take the id from the holder's id, the
 * constant "Global", or the validation prefix plus the holder's name. equals and hashCode compare
 * the id alone and ignore the holder.
 */
package ch.veltavan.ivy.scripting;

import java.util.Objects;

public class ScriptEngineConfiguration
{
  /**
   * prefix for model validation class loader
   */
  public static final String VALIDATION_FOR = "Validation for ";
  private final String id;
  private final IIvyScriptClassLoaderHolder classLoaderHolder;

  private ScriptEngineConfiguration(String id, IIvyScriptClassLoaderHolder classLoaderHolder)
  {
    this.id = id;
    this.classLoaderHolder = classLoaderHolder;
  }

  public static ScriptEngineConfiguration createForProject(IIvyScriptProjectClassLoaderHolder classLoaderHolder) {
    return new ScriptEngineConfiguration(classLoaderHolder.id(), classLoaderHolder);
  }
  
  public static ScriptEngineConfiguration createGlobal(IIvyScriptClassLoaderHolder classLoaderHolder) {
    // All global configurations share this id, so any two compare equal even when their holders
    // differ.
    return new ScriptEngineConfiguration("Global", classLoaderHolder);
  }
  
	/**
	 * an engine configuration for model validation, identified by the name of the given class loader holder
	 */
  public static ScriptEngineConfiguration createForValidation(IIvyScriptClassLoaderHolder classLoaderHolder) {
    // For a project holder keeping its default getName, project id p yields "Validation for
    // Project p".
    return new ScriptEngineConfiguration(VALIDATION_FOR + classLoaderHolder.getName(), classLoaderHolder);
  }

  public IIvyScriptClassLoaderHolder getClassLoaderHolder()
  {
    return classLoaderHolder;
  }

  public String id() {
    return id;
  }
  
  @Override
  public String toString()
  {
    return "EngineConfiguration [id=" + id + "]";
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(id);
  }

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
    return Objects.equals(id, other.id);
  }

}
