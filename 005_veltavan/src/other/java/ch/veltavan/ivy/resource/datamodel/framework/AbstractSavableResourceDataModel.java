/*
 * Adds an in-memory dirty flag to a resource data model. setChanged sets the flag and fires a
 * transient change event, save clears it, and refresh fires the same event before resetting it.
 * Events reach listeners only through the provider given at construction, and only when the
 * storage reports itself as a resource.
 */
package ch.veltavan.ivy.resource.datamodel.framework;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

public abstract class AbstractSavableResourceDataModel
  extends AbstractResourceDataModel
  implements ISavableResourceDataModel
{
  /**
   * Set by setChanged or by a failed save; cleared by a successful save and by refresh.
   */
  private boolean hasChanged;

  protected AbstractSavableResourceDataModel(IDataModelStorage storage,
          AbstractResourceDataModelProvider<?, ?> provider)
  {
    super(storage, provider);
  }
  
  @Override
  public final void save()
  {
    try
    {
      // Cleared before delegating and set back to true if the save throws a
      // ResourceDataModelException, so a failed save leaves the model marked changed.
      hasChanged = false;
      super.save();
    }
    catch(ResourceDataModelException ex)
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
  public void refresh()
  {
    super.refresh();
    fireTransientDataModelChange(this);
    hasChanged = false;
  }

  /**
   * Set the data model to changed and fire a transient change event
   * for the specified source.
   */
  public void setChanged(Object source)
  {
    hasChanged = true;
    fireTransientDataModelChange(source);
  }

  protected void fireTransientDataModelChange(Object source)
  {
    if (getStorage().isResource())
    {
      fireTransientDataModelChangeEvent(new ResourceTransientDataModelChangeEvent(project(), resource(), source));
    }
  }
  private void fireTransientDataModelChangeEvent(ResourceTransientDataModelChangeEvent event)
  {
    ((AbstractResourceDataModelProvider)getProvider()).fireTransientDataModelChange(event);
  }
}
