/*
 * Gives the custom field metadata of a process model version for tasks, cases and starts. The
 * plural methods list every entry of a kind. The singular methods look one up by process element
 * id and return an empty Optional when nothing matches. The static methods read and replace the
 * shared provider kept by `CustomFieldMetaProvider`.
 */
package ch.veltavan.ivy.workflow.restricted.custom.field;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.CustomFieldMetaProvider;

import java.util.List;
import java.util.Optional;

public interface ICustomFieldMetaProvider
{
  List<ICustomFieldMeta> tasksOf(IProcessModelVersion pmv);
  List<ICustomFieldMeta> casesOf(IProcessModelVersion pmv);
  List<ICustomFieldMeta> startsOf(IProcessModelVersion pmv);

  Optional<ICustomFieldMeta> taskOf(IProcessModelVersion pmv, String elementPid);
  Optional<ICustomFieldMeta> caseOf(IProcessModelVersion pmv, String elementPid);
  Optional<ICustomFieldMeta> startOf(IProcessModelVersion pmv, String elementPid);

  static ICustomFieldMetaProvider instance()
  {
    return CustomFieldMetaProvider.getProvider();
  }

  static void setProvider(ICustomFieldMetaProvider provider)
  {
    // Replaces the provider that later `instance()` calls return.
    CustomFieldMetaProvider.setProvider(provider);
  }
}
