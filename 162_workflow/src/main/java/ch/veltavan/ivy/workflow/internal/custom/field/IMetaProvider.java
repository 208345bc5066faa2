/*
 * Looks up custom-field metadata by field name. The two factories bind that lookup to a task's or
 * a case's process model version and pass it to ICustomFieldMetaProvider.instance().
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.restricted.custom.field.ICustomFieldMetaProvider;

import java.util.Optional;

public interface IMetaProvider
{
  Optional<ICustomFieldMeta> meta(String fieldName);

  static IMetaProvider forTask(Task task)
  {
    // instance() is called on each lookup, not when the lambda is built.
    return fieldName -> ICustomFieldMetaProvider.instance().taskOf(task.getProcessModelVersion(), fieldName);
  }

  static IMetaProvider forCase(Case caze)
  {
    return fieldName -> ICustomFieldMetaProvider.instance().caseOf(caze.getProcessModelVersion(), fieldName);
  }
}
