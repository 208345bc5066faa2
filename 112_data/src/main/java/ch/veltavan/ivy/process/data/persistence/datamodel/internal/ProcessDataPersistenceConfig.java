/*
 * Wraps a JAXB persistence model stored in a workspace resource. Load and write hand parsing and
 * serialization to the project manager, and the unit accessors read and edit the in-memory model.
 * Each edit is reported as a change. A failed load or write leaves an Eclipse problem marker on
 * the storage, and every load or write first clears older problem markers.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel.internal;

import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfig;
import ch.veltavan.ivy.process.data.persistence.model.ObjectFactory;
import ch.veltavan.ivy.process.data.persistence.model.Persistence;
import ch.veltavan.ivy.process.data.persistence.model.Persistence.PersistenceUnit;
import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProcessDataPersistenceConfig extends AbstractSavableResourceDataModel implements IProcessDataPersistenceConfig
{
  /**
   * Never null: the constructor seeds a default model, and load falls back to one when the parser
   * yields null.
   */
  private Persistence model;
  private final ProjectProcessDataPersistenceConfigManager processDataPersistenceConfigManager;

  public ProcessDataPersistenceConfig(IDataModelStorage storage, ProjectProcessDataPersistenceConfigManager processDataPersistenceConfigManager)
  {
    super(storage, (ProcessDataPersistenceConfigManager) processDataPersistenceConfigManager.getProvider());
    this.processDataPersistenceConfigManager = processDataPersistenceConfigManager;
    model = processDataPersistenceConfigManager.createDefaultModel();
  }

  @Override
  public void load(InputStream in) throws IOException, ResourceDataModelException
  {
    // Clearing first means a successful load leaves no stale marker from an earlier failure.
    removeProblemMarker();
    try
    {
      model =  processDataPersistenceConfigManager.load(in);
      if (model == null)
      {
        model = processDataPersistenceConfigManager.createDefaultModel();
      }
    }
    catch(JAXBException ex)
    {
      createProblemMarker(ex);
      // On a parse failure the model keeps its previous content, because the assignment never
      // happens.
      throw new ResourceDataModelException("Could not load ressource: " + getStorage(), ex);
    }
  }

  private void removeProblemMarker()
  {
    try
    {
      // Removes only problem markers on this resource itself, excluding subtypes; a CoreException
      // is ignored so marker trouble never blocks loading or saving.
      getStorage().deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
    }
    catch(CoreException ex)
    {
      // nop
    }
  }

  @Override
  public void write(OutputStream out) throws IOException, ResourceDataModelException
  {
    removeProblemMarker();
    try
    {
      processDataPersistenceConfigManager.save(model, out);
    }
    catch(JAXBException ex)
    {
      createProblemMarker(ex);
      throw new ResourceDataModelException("Could not save ressource: " + getStorage(), ex);
    }
  }

  private void createProblemMarker(Exception ex)
  {
    try
    {
      // Marker failures are swallowed so the original JAXB exception still reaches the caller.
      IMarker marker = getStorage().createMarker(IMarker.PROBLEM);
      marker.setAttribute(IMarker.MESSAGE, "Resource problem: " + ex.getLocalizedMessage());
    }
    catch(CoreException markerEx)
    {
      // nop
    }
  }

  @Override
  public List<PersistenceUnit> getPersistenceUnitConfigs()
  {
    return model.getPersistenceUnit();
  }

  @Override
  public PersistenceUnit addPersistenceUnitConfig(String unitName)
  {
    PersistenceUnit unit = new ObjectFactory().createPersistencePersistenceUnit();
    unit.setName(unitName);
    model.getPersistenceUnit().add(unit);
    // Reported as a change after the list is updated; names are not checked for duplicates, so a
    // second unit with the same name can be added.
    setChanged(null);
    return unit;
  }

  @Override
  public void removePersistenceUnitConfig(PersistenceUnit unit)
  {
    // List.remove matches by equals; a unit that is not in the list leaves the list unchanged, but
    // a change is still reported.
    model.getPersistenceUnit().remove(unit);
    setChanged(null);
  }

  @Override
  public PersistenceUnit getPersistenceUnitConfig(String unitName)
  {
    // Returns the first unit whose name is equal via the null-safe Objects.equals, so a null name
    // matches an unnamed unit; returns null when none match.
    for (PersistenceUnit unit : getPersistenceUnitConfigs())
    {
      if (Objects.equals(unit.getName(), unitName))
      {
        return unit;
      }
    }
    return null;
  }
}
