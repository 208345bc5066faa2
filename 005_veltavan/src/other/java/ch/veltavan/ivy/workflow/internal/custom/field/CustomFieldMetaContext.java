/*
 * Aggregates custom field metas across all projects of released applications by handing each
 * project to the meta provider. The collection methods flatten every project's list into one set,
 * so equal metas from several projects appear once. Lookups by name return a match from any
 * project that has one.
 */
package ch.veltavan.ivy.workflow.internal.custom.field;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.custom.field.ICustomFieldMeta;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;

import jakarta.inject.Inject;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Provides the custom field metas of all released projects.
 * This class encapsulates access from the perspective of the
 * running engine.
 */
@SuppressWarnings("restriction")
public class CustomFieldMetaContext
{

  private final WorkflowContext workflowContext;
  private final ICustomFieldMetaProvider provider;

  @Inject
  public CustomFieldMetaContext(IWorkflowContext workflowContext)
  {
    this.provider = ICustomFieldMetaProvider.instance();
    // The injected context must be a WorkflowContext, or this cast throws; the concrete type is
    // needed for apps().
    this.workflowContext = (WorkflowContext)workflowContext;
  }

  public static CustomFieldMetaContext current()
  {
    // Resolves the instance from the global injector instead of constructing one, so the injected
    // workflow context is used.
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

  private Set<ICustomFieldMeta> metas(Function<Project, Stream<ICustomFieldMeta>> mapper)
  {
    return releasedPmvs()
            .flatMap(mapper)
            .collect(Collectors.toSet());
  }

  private Stream<ICustomFieldMeta> tasks(Project pmv)
  {
    return provider.tasksOf(pmv).stream();
  }

  private Stream<ICustomFieldMeta> cases(Project pmv)
  {
    return provider.casesOf(pmv).stream();
  }

  private Stream<ICustomFieldMeta> starts(Project pmv)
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

  private Optional<ICustomFieldMeta> meta(Function<Project, Optional<ICustomFieldMeta>> mapper)
  {
    // When a name is defined in several projects, findAny does not fix which project's meta is
    // returned; when none defines it, the result is empty.
    return releasedPmvs()
            .map(mapper)
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findAny();
  }

  private Stream<Project> releasedPmvs()
  {
    // Null project entries are dropped, so the provider is never called with null.
    return workflowContext.apps().allReleased()
            .flatMap(app -> app.projects().all())
            .filter(Objects::nonNull);
  }
}
