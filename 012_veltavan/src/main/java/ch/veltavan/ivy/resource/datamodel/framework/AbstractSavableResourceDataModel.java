package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

/**
 * Base class for save-able resource data models that track whether they have changed
 */
public abstract class AbstractSavableResourceDataModel extends AbstractResourceDataModel implements ISavableResourceDataModel
{

  private boolean hasChanged;

  /**
   * @param storage object which describes location of this data model
   * @param provider provider which manages this data model type
   */
  protected AbstractSavableResourceDataModel(IDataModelStorage storage, AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Note: it can occure that on an unexcpected error during modifiying
   * elements, only a part is written to resources.
   * 
   * @throws ResourceDataModelException if any error occures
   */
  @Override
  public final void save() throws ResourceDataModelException
  {
    try
    {
      // The flag is cleared before saving, so a setChanged call made during the save stays
      // recorded. A failed save sets it back, so the model still counts as changed.
      hasChanged = false;
      super.save();
    }
    catch (ResourceDataModelException ex)
    {
      hasChanged = true;
      throw ex;
    }
  }

  @Override
  public boolean hasChanged()
  {
    return hasChanged;
  }

  @Override
  public void refresh() throws ResourceDataModelException
  {
    // Read before super.refresh() so the decision reflects whether a save was running when the
    // refresh started.
    boolean saveOperationInProgress = isSaveOperationInProgress();

    super.refresh();

    // only fire change-events, if no save is in progress whilst refresh
    if (!saveOperationInProgress)
    {
      fireTransientDataModelChange(this);
    }
    // After a refresh the model counts as unchanged, whether or not an event was fired.
    hasChanged = false;
  }

  /**
   * Informs the manager that this data model has changed.
   * <p>
   * Overwrite this method to modify the accessibility for inheriting resource data models.
   * 
   * @param source if known; can be null
   */
  public void setChanged(Object source)
  {
    hasChanged = true;
    fireTransientDataModelChange(source);
  }

  /**
   * Informs the manager that this datamodel has transiently changed
   * Note1: only resources can have changes
   * Note2: data model manager needs a ResourceTransientDataModelChangeEvent class,
   *        so that extra data that could be contained in a subclass of resource-datamodel based events  
   */
  protected void fireTransientDataModelChange(Object source)
  {
    // Only resource-backed storage produces an event. For other storage the change is recorded in
    // hasChanged, but no listener is told.
    if (getStorage().isResource())
    {
      fireTransientDataModelChangeEvent(new ResourceTransientDataModelChangeEvent(getResource(), source));
    }
  }

  protected final void fireTransientDataModelChangeEvent(ResourceTransientDataModelChangeEvent event)
  {
    ((AbstractResourceDataModelProvider) getProvider()).fireTransientDataModelChange(event);
  }

}
