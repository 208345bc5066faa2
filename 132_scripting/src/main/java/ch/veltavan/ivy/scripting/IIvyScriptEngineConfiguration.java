package ch.veltavan.ivy.scripting;

import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.ImportManager;

/**
 * Configuration information that is used for script engine instances when the engine is created. Multiple
 * engine instances can be created from a single configuration object that will all share the same.
 * 
 */
public interface IIvyScriptEngineConfiguration
{

  /**
   * Returns the import manager that is used in this configuration
   * 
   * @return import manager
   */
  public ImportManager getImportManager();

  /**
   * Returns the class repository that will be used in all the script engines created with this
   * configuration
   * 
   * @return class repository
   */
  public IIvyScriptClassRepository getClassRepository();

}
