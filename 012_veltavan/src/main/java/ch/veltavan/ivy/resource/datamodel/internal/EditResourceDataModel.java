/*
 * Wraps one resource data model as an editable handle shared by several editors, with a count that
 * starts at one. Reads, refresh and storage lookups go straight to the wrapped model. Saving,
 * change checks and stream loading need the model to be savable. Releasing an editor goes through
 * the owning project data model, which is passed this handle.
 */
package ch.veltavan.ivy.resource.datamodel.internal;

import ch.veltavan.ivy.resource.datamodel.IDataModelStorage;
import ch.veltavan.ivy.resource.datamodel.IEditResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ISavableResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractSavableResourceDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditResourceDataModel<T extends IResourceDataModel> implements IEditResourceDataModel<T>
{

  private final T dataModel;
  private final AbstractProjectResourceDataModel<T> projectResourceDataModel;
  /**
   * The creating caller counts as the first editor, so the count begins at 1.
   */
  private int editors = 1;

  public EditResourceDataModel(AbstractProjectResourceDataModel<T> projectResourceDataModel, T dataModel)
  {
    this.dataModel = dataModel;
    this.projectResourceDataModel = projectResourceDataModel;
  }

  @Override
  public boolean canModify(Object context)
  {
    return dataModel.canModify(context);
  }

  @Override
  public void decreaseEditors()
  {
    projectResourceDataModel.decreaseEditors(this);
  }

  /**
   * Decrements first, then tests. From 1 it reaches 0 and returns true. After one increaseEditors
   * (count 2), the first call returns false and the second returns true.
   */
  public boolean doDecreaseEditors()
  {
    if (--editors <= 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public T getResourceDataModel()
  {
    return dataModel;
  }

  @Override
  public boolean hasChanged()
  {
    // The cast throws ClassCastException when the wrapped model does not implement
    // ISavableResourceDataModel; save has the same precondition.
    return ((ISavableResourceDataModel)dataModel).hasChanged();
  }

  public void increaseEditors()
  {
    ++editors;
  }
  
  @Override
  public boolean isSynchron()
  {
    return dataModel.isSynchron();
  }

  @Override
  public void refresh()
  {
    dataModel.refresh();
  }

  @Override
  public void save()
  {
    ((ISavableResourceDataModel)dataModel).save();
  }

  @Override
  public IDataModelStorage getStorage()
  {
    return dataModel.getStorage();
  }

  @Override
  public void load(InputStream in) throws IOException
  {
    // Models that do not extend AbstractSavableResourceDataModel are left untouched, and the
    // stream is not read.
    if (dataModel instanceof AbstractSavableResourceDataModel)
    {
      AbstractSavableResourceDataModel model = (AbstractSavableResourceDataModel)dataModel;
      model.load(in);
      // After loading, marks the model changed, passing the model itself.
      model.setChanged(dataModel);
    }
  }

  @Override
  public void write(OutputStream out) throws IOException
  {
    if (dataModel instanceof AbstractSavableResourceDataModel)
    {
      AbstractSavableResourceDataModel model = (AbstractSavableResourceDataModel)dataModel;
      model.write(out);
    }
  }
  
}
