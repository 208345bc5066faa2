/*
 * Finds or creates the persistence unit that a table import should use, and returns its name.
 * Existing units in the project and in all projects it requires are searched by non-JTA data
 * source. Only when none matches is a new unit added to the project's own persistence config and
 * saved.
 */
package ch.veltavan.ivy.database.editor.lsp.impl;

import ch.veltavan.ivy.database.editor.lsp.TableOptions;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.Optional;
import java.util.Set;

class PersistenceUnitGenerator
{
  private final TableOptions option;
  private final Project project;

  PersistenceUnitGenerator(TableOptions option, Project project)
  {
    this.option = option;
    this.project = project;
  }

  static String createPersistenceUnit(TableOptions option, Project project)
  {
    return new PersistenceUnitGenerator(option, project).create();
  }

  private String create()
  {
    IProjectProcessDataPersistenceConfigManager persistences = IProjectProcessDataPersistenceConfigManager.of(project);
    Set<IProcessDataPersistenceConfig> models = persistences.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels();
    // Matching is on the data source, not the unit name, so a unit with a different name is
    // reused. With several matches, findAny may return any one of them.
    Optional<Persistence.PersistenceUnit> persistenceUnit = models.stream()
            .flatMap(p -> p.getPersistenceUnitConfigs().stream())
            .filter(unit -> unit.getNonJtaDataSource().equals(option.database()))
            .findAny();
    if (persistenceUnit.isPresent())
    {
      return persistenceUnit.get().getName();
    }

    IProcessDataPersistenceConfig config = getConfig(persistences);
    // The new unit is named after the database and uses it as its data source, so for database
    // "myDb" the returned name is "myDb".
    Persistence.PersistenceUnit pUnit = config.addPersistenceUnitConfig(option.database());
    pUnit.setNonJtaDataSource(option.database());
    config.save();
    return option.database();
  }

  private IProcessDataPersistenceConfig getConfig(IProjectProcessDataPersistenceConfigManager persistences)
  {
    try
    {
      return persistences.getPersistenceConfig();
    }
    catch (ResourceDataModelException ex)
    {
      // no persistence config yet: initialize the project's one and retry
      persistences.initialize();
      // If the retry still fails, its exception propagates to the caller.
      return persistences.getPersistenceConfig();
    }
  }
}
