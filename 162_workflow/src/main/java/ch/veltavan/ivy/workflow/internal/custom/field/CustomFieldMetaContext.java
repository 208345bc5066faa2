/*
 * Gathers custom-field metadata across all applications of the workflow context, looking only at
 * each process model's released version and skipping models that have none. The tasks, cases and
 * starts methods merge every version's metas into a Set, so duplicates under the metas' own equals
 * appear once. The find methods return a match from some version that has one.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.restricted.custom.field.ICustomFieldMetaProvider;

import jakarta.inject.Inject;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CustomFieldMetaContext
{
  private final WorkflowContext workflowContext;
  /**
   * The provider is read once when the instance is built, so a later
   * CustomFieldMetaProvider.setProvider does not reach instances that already exist.
   */
  private final ICustomFieldMetaProvider provider = CustomFieldMetaProvider.getProvider();

  @Inject
  public CustomFieldMetaContext(IWorkflowContext workflowContext)
  {
    // The cast assumes the injected context is the internal WorkflowContext, whose apps() is used
    // in releasedPmvs.
    this.workflowContext = (WorkflowContext)workflowContext;
  }

  public static CustomFieldMetaContext current()
  {
    // Takes the instance from the global injector instead of constructing it.
    return DiCore.getGlobalInjector().getInstance(CustomFieldMetaContext.class);
  }

  public Set<ICustomFieldMeta> tasks()
  {
    return metas(this::tasks);
  }

  public Set<ICustomFieldMeta> cases()
  {
    return metas(this::cases);
  }

  public Set<ICustomFieldMeta> starts()
  {
    return metas(this::starts);
  }

  private Set<ICustomFieldMeta> metas(Function<IProcessModelVersion, Stream<ICustomFieldMeta>> mapper)
  {
    return releasedPmvs()
            .flatMap(mapper)
            .collect(Collectors.toSet());
  }

  private Stream<ICustomFieldMeta> tasks(IProcessModelVersion pmv)
  {
    return provider.tasksOf(pmv).stream();
  }

  private Stream<ICustomFieldMeta> cases(IProcessModelVersion pmv)
  {
    return provider.casesOf(pmv).stream();
  }
  private Stream<ICustomFieldMeta> starts(IProcessModelVersion pmv)
  {
    return provider.startsOf(pmv).stream();
  }

  public Optional<ICustomFieldMeta> findTask(String name)
  {
    return meta(pmv -> provider.taskOf(pmv, name));
  }

  public Optional<ICustomFieldMeta> findCase(String name)
  {
    return meta(pmv -> provider.caseOf(pmv, name));
  }

  private Optional<ICustomFieldMeta> meta(Function<IProcessModelVersion, Optional<ICustomFieldMeta>> mapper)
  {
    // Versions without a match are filtered out. findAny makes no promise which version wins when
    // several define the same name.
    return releasedPmvs()
            .map(mapper)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findAny();
  }

  private Stream<IProcessModelVersion> releasedPmvs()
  {
    // For example, two applications with three process models each, where one model has no
    // released version, give five versions.
    return workflowContext.apps().all().stream()
        .flatMap(app -> app.getProcessModels().stream())
        .map(IProcessModel::getReleasedProcessModelVersion)
        .filter(Objects::nonNull);
  }

}
