/*
 * Supplies custom field metas by name for one task or case, looked up in the project of its
 * process model version through a new provider on each call.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.caze.Case;

import java.util.Optional;

public interface IMetaProvider
{
  Optional<ICustomFieldMeta> meta(String name);
  
  static IMetaProvider forTask(Task task)
  {
    return name -> ICustomFieldMetaProvider.instance().taskOf(task.getProcessModelVersion().project(), name);
  }
  
  static IMetaProvider forCase(Case caze)
  {
    return name -> ICustomFieldMetaProvider.instance().caseOf(caze.getProcessModelVersion().project(), name);
  }
}
