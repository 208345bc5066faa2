/*
 * Builds localized custom field metas for a project from its own custom field configuration and
 * that of all related project data models. The task, case and start variants differ only in the
 * config section selected and the CMS subpath passed to each meta. The list lookups and the
 * by-name lookups each share one pipeline.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.exec.resolver.LocalizedTextResolver;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigManager;
import ch.veltavan.ivy.custom.field.config.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.config.IProjectCustomFieldConfig;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.custom.field.impl.CustomFieldMeta;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class CustomFieldMetaProvider implements ICustomFieldMetaProvider
{
  /**
   * Base CMS path for the localizer; the Tasks, Cases and Starts names below are handed to each
   * meta as its kind-specific subpath.
   */
  private static final String CMS_BASE_PATH = "/CustomFields";
  private static final String CMS_TASKS_PATH = "Tasks";
  private static final String CMS_CASES_PATH = "Cases";
  private static final String CMS_STARTS_PATH = "Starts";

  private final ICustomFieldConfigManager manager;

  public CustomFieldMetaProvider(ICustomFieldConfigManager customFieldConfigManager)
  {
    this.manager = customFieldConfigManager;
  }

  @Override
  public List<ICustomFieldMeta> tasksOf(Project pmv)
  {
    return allOf(pmv, ICustomFieldConfig::tasks, CMS_TASKS_PATH);
  }

  @Override
  public List<ICustomFieldMeta> casesOf(Project pmv)
  {
    return allOf(pmv, ICustomFieldConfig::cases, CMS_CASES_PATH);
  }

  @Override
  public List<ICustomFieldMeta> startsOf(Project pmv)
  {
    return allOf(pmv, ICustomFieldConfig::starts, CMS_STARTS_PATH);
  }

  /**
   * Gathers the selected section's entries from the project and every related data model, removes
   * duplicates so each distinct entry yields one meta, and wraps each with the project localizer.
   */
  private List<ICustomFieldMeta> allOf(Project pmv,  Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper, String cmsPath)
  {
    var localizer = localizerFor(pmv);
    // A project whose model file system root does not exist yields an empty result without
    // querying the config manager.
    if (!pmv.model().fs().root().exists())
    {
      return List.of();
    }
    // custom fields of the project and of all its related project data models
    return manager.getProjectAndAllRelatedProjectDataModelsFor(pmv.model())
            .map(IProjectCustomFieldConfig::getCustomFieldConfig)
            .flatMap(config ->  mapper.apply(config).all().stream())
            .distinct()
            .map(config -> new CustomFieldMeta(config, localizer, cmsPath))
            .collect(Collectors.toList());
  }

  @Override
  public Optional<ICustomFieldMeta> taskOf(Project pmv, String name)
  {
    return anyOf(pmv, name, ICustomFieldConfig::tasks, CMS_TASKS_PATH);
  }

  @Override
  public Optional<ICustomFieldMeta> caseOf(Project pmv, String name)
  {
    return anyOf(pmv, name, ICustomFieldConfig::cases, CMS_CASES_PATH);
  }

  @Override
  public Optional<ICustomFieldMeta> startOf(Project pmv, String name)
  {
    return anyOf(pmv, name, ICustomFieldConfig::starts, CMS_STARTS_PATH);
  }

  /**
   * Each config is asked for the name, and configs without it give null and are skipped; if
   * several data models define the name, findAny does not fix which one is wrapped.
   */
  private Optional<ICustomFieldMeta> anyOf(Project pmv, String name,
          Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper,
          String cmsPath)
  {
    var localizer = localizerFor(pmv);
    if (!pmv.model().fs().root().exists())
    {
      return Optional.empty();
    }
    // custom fields of the project and of all its related project data models
    return manager.getProjectAndAllRelatedProjectDataModelsFor(pmv.model())
            .map(IProjectCustomFieldConfig::getCustomFieldConfig)
            .map(config -> mapper.apply(config).get(name))
            .filter(Objects::nonNull)
            .map(config -> new CustomFieldMeta(config, localizer, cmsPath))
            .map(ICustomFieldMeta.class::cast)
            .findAny();
  }

  private LocalizedTextResolver localizerFor(Project pmv)
  {
    // A new resolver bound to the given project is created on each call.
    return LocalizedTextResolver.createFor(CMS_BASE_PATH, pmv);
  }
}
