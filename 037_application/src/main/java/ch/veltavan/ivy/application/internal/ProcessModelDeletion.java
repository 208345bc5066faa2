/*
 * Removes process models from the children accessor handed in by the caller, identified by their
 * key. delete first asks the model for blocking reasons and throws IllegalStateException listing
 * them if there are any, while forceDelete removes without checking. Both return without doing
 * anything for a null model.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.log.Logger;

import org.apache.commons.lang3.StringUtils;

public class ProcessModelDeletion
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessModelDeletion.class);
  private final PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels;

  public ProcessModelDeletion(
          PersistentClientObjectChildren<ProcessModelData, IProcessModel, ProcessModel> processModels)
  {
    this.processModels = processModels;
  }

  public void delete(IProcessModel pm)
  {
    if (pm == null)
    {
      return;
    }
    var deletable = pm.isDeletableInternal();
    if (deletable.isEmpty())
    {
      LOGGER.debug("Delete process model {0}", pm.getName());
      deleteProcessModel(pm);
    }
    else
    {
      // The reasons are joined with "', '", e.g. reasons a and b give "...can not be deleted: 'a',
      // 'b'".
      var reasons = StringUtils.join(deletable, "', '");
      throw new IllegalStateException("Process model '"+pm.getName()+"' can not be deleted: '"+reasons+"'");
    }
  }

  public void forceDelete(IProcessModel pm)
  {
    if (pm == null)
    {
      return;
    }
    LOGGER.debug("Force delete process model {0}", pm.getName());
    deleteProcessModel(pm);
  }

  private void deleteProcessModel(IProcessModel pm)
  {
    // The cast requires the model to be a ProcessModel; any other IProcessModel implementation
    // throws ClassCastException.
    processModels.deleteChild(((ProcessModel)pm).getKey());
  }
}
