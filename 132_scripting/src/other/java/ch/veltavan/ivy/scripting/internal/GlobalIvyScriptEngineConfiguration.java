package ch.veltavan.ivy.scripting.internal;

import ch.veltavan.ivy.scripting.IIvyScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.ImportManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a global script engine configuration. The global imports are copied into
 * an unmodifiable set when the configuration is created, so all script engine instances created
 * using an instance of this class share the same settings. A global script engine configuration can be
 * used to store default script engine configuration settings using a single configuration object.
 * 
 */
public class GlobalIvyScriptEngineConfiguration implements IIvyScriptEngineConfiguration
{

  private Set<String> fGlobalImports;
  private ImportManager fGlobalImportManager;

  /**
   * Creates the global script engine configuration initialized with the given class repository and imports.
   * 
   * @param globalRepository the class repository that shall be used as global class repository
   * @param globalImports the imports that shall be used as global imports. If <code>null</code> no globals
   *          imports will be added (empty set)
   */
  public GlobalIvyScriptEngineConfiguration(IIvyScriptClassRepository globalRepository,
          Set<String> globalImports)
  {
    // This is only an assertion. With assertions disabled, a null repository reaches
    // ImportManager.createCustom.
    assert (globalRepository != null) : "Global class repository must not be null";
    if (globalImports != null)
    {
      // Copying first means later changes to the caller's set never reach engines built from this
      // configuration.
      Set<String> copy = new HashSet<String>(globalImports);
      fGlobalImports = Collections.unmodifiableSet(copy);
    }
    else
    {
      // The empty set is immutable as well, so the imports are unmodifiable in both branches.
      fGlobalImports = Collections.emptySet();
    }
    // The import manager is built once and shared by every engine created with this configuration.
    fGlobalImportManager = ImportManager.createCustom(globalRepository, fGlobalImports, false);
  }

  /**
   * Returns the import manager created from the global class repository and imports.
   * 
   * {@inheritDoc}
   */
  @Override
  public ImportManager getImportManager()
  {
    return fGlobalImportManager;
  }

  /**
   * Returns the class repository of the global import manager.
   * 
   * {@inheritDoc}
   */
  @Override
  public IIvyScriptClassRepository getClassRepository()
  {
    // No separate repository field is kept; the import manager is the single source.
    return fGlobalImportManager.getClassRepository();
  }

}
