package ch.veltavan.ivy.process.data.persistence.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProjectProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the configuration of a persistence unit that a process model version sees: the units of
 * its project and of all projects it requires.
 */
public class PersistenceUnitProvider
{
  private final IProcessModelVersion pmv;
  private final IProcessDataPersistenceConfigManager configManager;

  public PersistenceUnitProvider(IProcessModelVersion pmv)
  {
    this(pmv, IProcessDataPersistenceConfigManager.instance());
  }

  PersistenceUnitProvider(IProcessModelVersion pmv, IProcessDataPersistenceConfigManager configManager)
  {
    this.pmv = pmv;
    this.configManager = configManager;
  }

  /**
   * @param unitName name of the persistence unit
   * @return the unit of that name; the current project's unit comes before those of required projects
   */
  public Optional<Persistence.PersistenceUnit> persistenceUnit(String unitName)
  {
    return configs().stream()
            .map(config -> config.getPersistenceUnitConfig(unitName))
            .filter(Objects::nonNull)
            .findFirst();
  }

  /**
   * @param dataStore the data store a repository names; when it is empty and exactly one unit is
   *          visible, that unit
   * @return the persistence unit of the data store
   */
  public Optional<Persistence.PersistenceUnit> persistenceUnitFor(String dataStore)
  {
    if (StringUtils.isEmpty(dataStore))
    {
      List<Persistence.PersistenceUnit> units = configs().stream()
              .flatMap(config -> config.getPersistenceUnitConfigs().stream())
              .toList();
      return units.size() == 1 ? Optional.of(units.get(0)) : Optional.empty();
    }
    return persistenceUnit(dataStore);
  }

  private List<IProcessDataPersistenceConfig> configs()
  {
    IProjectProcessDataPersistenceConfigManager projectConfigs = configManager.getProjectDataModelFor(pmv);
    if (projectConfigs == null)
    {
      return List.of();
    }
    return projectConfigs.getAllDataModels().toList();
  }
}
