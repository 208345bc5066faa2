/*
 * Lookup contract for a project's custom field metadata, split into task, case and start fields,
 * each available as a full list or as a single entry by name.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigManager;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;

import java.util.List;
import java.util.Optional;

public interface ICustomFieldMetaProvider
{
  List<ICustomFieldMeta> tasksOf(Project pmv);

  List<ICustomFieldMeta> casesOf(Project pmv);

  List<ICustomFieldMeta> startsOf(Project pmv);

  Optional<ICustomFieldMeta> taskOf(Project pmv, String name);

  Optional<ICustomFieldMeta> caseOf(Project pmv, String name);

  Optional<ICustomFieldMeta> startOf(Project pmv, String name);

  static ICustomFieldMetaProvider instance()
  {
    // Each call builds a new provider over the current config manager instance.
    return new CustomFieldMetaProvider(ICustomFieldConfigManager.instance());
  }
}
