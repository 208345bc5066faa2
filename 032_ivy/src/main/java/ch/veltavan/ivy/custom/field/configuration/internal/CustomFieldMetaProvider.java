/*
 * Answers custom field metadata lookups for the tasks, cases and starts of a process model
 * version, and registers itself as the global provider between start and stop. Each public method
 * picks one section of ICustomFieldConfig and a CMS sub-path, then delegates to allOf or anyOf.
 * Those two gather the configs of the version's project and all its required projects from the
 * manager. Every entry they find is wrapped in a CustomFieldMeta, and all entries from one call
 * share a localizer rooted at the CustomFields CMS path.
 */
package ch.veltavan.ivy.custom.field.configuration.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.application.restricted.di.ILocalizedTextResolver;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfig;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigMetas;
import ch.veltavan.ivy.custom.field.configuration.IProjectCustomFieldConfig;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.restricted.custom.field.ICustomFieldMetaProvider;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

@SuppressWarnings("PMD.ImplicitFunctionalInterface")
class CustomFieldMetaProvider implements ICustomFieldMetaProvider {

  /**
   * Root CMS path for the localizer; each kind's sub-path below is handed to CustomFieldMeta
   * together with that localizer.
   */
  private static final String CMS_BASE_PATH = "/CustomFields";
  private static final String CMS_TASKS_PATH = "Tasks";
  private static final String CMS_CASES_PATH = "Cases";
  private static final String CMS_STARTS_PATH = "Starts";

  private final CustomFieldConfigManager manager;

  CustomFieldMetaProvider(CustomFieldConfigManager customFieldConfigManager) {
    this.manager = customFieldConfigManager;
  }

  /**
   * Makes this instance the one the static ICustomFieldMetaProvider hands out; stop clears it
   * again by setting null.
   */
  void start() {
    ICustomFieldMetaProvider.setProvider(this);
  }

  void stop() {
    ICustomFieldMetaProvider.setProvider(null);
  }

  @Override
  public List<ICustomFieldMeta> tasksOf(IProcessModelVersion pmv) {
    return allOf(pmv, ICustomFieldConfig::tasks, CMS_TASKS_PATH);
  }

  @Override
  public List<ICustomFieldMeta> casesOf(IProcessModelVersion pmv) {
    return allOf(pmv, ICustomFieldConfig::cases, CMS_CASES_PATH);
  }

  @Override
  public List<ICustomFieldMeta> startsOf(IProcessModelVersion pmv) {
    return allOf(pmv, ICustomFieldConfig::starts, CMS_STARTS_PATH);
  }

  /**
   * Collects every entry of one kind across the project and its required projects; mapper selects
   * tasks, cases or starts from each config.
   */
  private List<ICustomFieldMeta> allOf(
          IProcessModelVersion pmv,
          Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper,
          String cmsPath) {
    var localizer = localizerFor(pmv);
    var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    // A version without an Eclipse project yields an empty list without querying the manager.
    if (project == null) {
      return List.of();
    }
    List<IProjectCustomFieldConfig> configs = manager.getProjectAndAllRelatedProjectDataModelsFor(pmv.project(), ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
    // Configs come in the manager's order; distinct drops equal entries, so an entry reached
    // through two configs appears once.
    return configs.stream()
            .map(IProjectCustomFieldConfig::getCustomFieldConfig)
            .flatMap(config -> mapper.apply(config).all().stream())
            .distinct()
            .map(config -> new CustomFieldMeta(config, localizer, cmsPath))
            .collect(Collectors.toList());
  }

  @Override
  public Optional<ICustomFieldMeta> taskOf(IProcessModelVersion pmv, String name) {
    return anyOf(pmv, name, ICustomFieldConfig::tasks, CMS_TASKS_PATH);
  }

  @Override
  public Optional<ICustomFieldMeta> caseOf(IProcessModelVersion pmv, String name) {
    return anyOf(pmv, name, ICustomFieldConfig::cases, CMS_CASES_PATH);
  }

  @Override
  public Optional<ICustomFieldMeta> startOf(IProcessModelVersion pmv, String name) {
    return anyOf(pmv, name, ICustomFieldConfig::starts, CMS_STARTS_PATH);
  }

  /**
   * Looks up one entry by name in the same configs as allOf, returning empty when there is no
   * Eclipse project or no config declares the name.
   */
  private Optional<ICustomFieldMeta> anyOf(
          IProcessModelVersion pmv,
          String name,
          Function<ICustomFieldConfig, ICustomFieldConfigMetas> mapper,
          String cmsPath) {
    var localizer = localizerFor(pmv);
    var project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    if (project == null) {
      return Optional.empty();
    }
    List<IProjectCustomFieldConfig> configs = manager.getProjectAndAllRelatedProjectDataModelsFor(pmv.project(), ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS);
    return configs.stream()
            .map(IProjectCustomFieldConfig::getCustomFieldConfig)
            .map(config -> mapper.apply(config).get(name))
            .filter(Objects::nonNull)
            .map(config -> new CustomFieldMeta(config, localizer, cmsPath))
            .map(ICustomFieldMeta.class::cast)
            .findAny();
  }

  /**
   * Built per call for the given version on the CustomFields CMS root.
   */
  private ILocalizedTextResolver localizerFor(IProcessModelVersion pmv) {
    return ILocalizedTextResolver.createFor(CMS_BASE_PATH, pmv);
  }

}
