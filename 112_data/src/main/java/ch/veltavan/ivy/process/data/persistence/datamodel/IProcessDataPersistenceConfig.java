/*
 * Defines the editable, savable model of a project's persistence units: list them all, look one up
 * by name, add a new named unit, or remove one.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel;

import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;

import java.util.List;

public interface IProcessDataPersistenceConfig extends ISavableResourceDataModel 
{
  List<PersistenceUnit> getPersistenceUnitConfigs();

  PersistenceUnit getPersistenceUnitConfig(String unitName);

  PersistenceUnit addPersistenceUnitConfig(String unitName);

  void removePersistenceUnitConfig(PersistenceUnit unit);
}
