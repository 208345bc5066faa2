package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.IImportProvider;
import ch.veltavan.ivy.scripting.IIvyScriptEngineConfiguration;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.ImportManager;

/**
 * Configuration for ivy script engine with project specific configuration.
 * 
 */
public class ProjectIvyScriptEngineConfiguration implements IIvyScriptEngineConfiguration
{

  /**
   * Set once in the constructor and holds the class repository as well.
   */
  private ImportManager fProjectImportManager;

  /**
   * Create new project configuration with provided class repository and import providers
   * 
   * @param pmv the PMV
   * @param projectClassRepository the class repository
   * @param importProvider the import provider
   */
  public ProjectIvyScriptEngineConfiguration(IProcessModelVersion pmv,
          IIvyScriptClassRepository projectClassRepository,
          IImportProvider importProvider) throws PersistencyException
  {
    // These asserts only run with assertions enabled; otherwise null arguments reach
    // createForProject unchecked.
    assert pmv != null : "PMV must not be null";
    assert importProvider != null : "importProvider must not be null";
    assert projectClassRepository != null : "Project class repository must not be null";
    fProjectImportManager = ImportManager.createForProject(projectClassRepository, importProvider);
  }

  /** {@inheritDoc} */
  @Override
  public ImportManager getImportManager()
  {
    return fProjectImportManager;
  }

  /**
   * Read from the import manager rather than kept in its own field, so both getters rely on one
   * source.
   */
  public IIvyScriptClassRepository getClassRepository()
  {
    return fProjectImportManager.getClassRepository();
  }
}
