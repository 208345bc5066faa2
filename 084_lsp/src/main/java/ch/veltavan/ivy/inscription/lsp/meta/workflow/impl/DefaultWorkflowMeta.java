/*
 * Answers the workflow metadata requests for the inscription editor. Each public method resolves
 * its context into an InscriptionSelection or ElementSelection on the calling thread and then runs
 * a static helper through supplyAsync. The helpers read the project's role configuration, search
 * the process for error starts, and pass error codes, signal codes, categories, tags and custom
 * field names through collectors, turning the results into WorkflowMeta records. When the
 * selection lacks the project, pmv or element it needs, a helper returns an empty list, except the
 * role lookups, which return a fixed Everybody root.
 */
package ch.veltavan.ivy.inscription.lsp.meta.workflow.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.ErrorCodeRequest;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.SignalCodeRequest;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowMeta;
import ch.veltavan.ivy.inscription.lsp.meta.workflow.WorkflowTypeRequest;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionElementContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.process.config.collector.CollectedUsageInfo;
import ch.veltavan.ivy.process.config.collector.category.CategoryCollector;
import ch.veltavan.ivy.process.config.collector.category.UsageType;
import ch.veltavan.ivy.process.config.collector.customfield.PredefinedCustomFieldName;
import ch.veltavan.ivy.process.config.collector.error.ErrorCodeCollector;
import ch.veltavan.ivy.process.config.collector.error.ErrorCodeSearchFilter;
import ch.veltavan.ivy.process.config.collector.signal.SignalCodeCollector;
import ch.veltavan.ivy.process.config.collector.signal.SignalCodeSearchFilter;
import ch.veltavan.ivy.process.config.collector.tag.TagCollector;
import ch.veltavan.ivy.process.config.event.taskmodifier.NotificationTemplateConfigurator;
import ch.veltavan.ivy.process.config.event.taskmodifier.TaskRoles;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.process.model.element.value.task.CategoryPath;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.schema.wf.CustomFieldSchema;
import ch.veltavan.ivy.process.schema.wf.FieldTypeSchema;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.role.DisplayRole;
import ch.veltavan.ivy.role.IProjectRoleConfigurationManager;
import ch.veltavan.ivy.role.IRole;
import ch.veltavan.ivy.role.IRoleConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultWorkflowMeta implements WorkflowMeta {

  /**
   * Fallback tree with a single root whose id and label are both "Everybody" and no children, so
   * role requests still get a usable tree without a project or root role.
   */
  private static final RoleMeta EMPTY_ROLE_TREE =
      new RoleMeta("Everybody", "Everybody", List.of());

  @Override
  public CompletableFuture<RoleMeta> roleTree(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> projectRoles(selection));
  }

  private static RoleMeta projectRoles(InscriptionSelection selection) {
    if (selection.project().isEmpty()) {
      return EMPTY_ROLE_TREE;
    }
    // The root role may be null, for example before any roles are configured, and then the
    // fallback tree is returned.
    IRole role = IProjectRoleConfigurationManager.of(selection.project().get()).getAllRootRole();
    if (role == null) {
      return EMPTY_ROLE_TREE;
    }
    return toRoleMeta(role);
  }

  /**
   * The conversion is recursive, so the result mirrors the whole role hierarchy, with children in
   * the order getChildRoles gives them.
   */
  private static RoleMeta toRoleMeta(IRole role) {
    return new RoleMeta(role.getIdentifier(), role.getDisplayName(),
        role.getChildRoles().stream().map(DefaultWorkflowMeta::toRoleMeta).toList());
  }

  @Override
  public CompletableFuture<List<RoleMeta>> taskRoles(InscriptionElementContext context) {
    ElementSelection<NodeElement> selection = ElementSelection.nodeOf(context);
    return CompletableFuture.supplyAsync(() -> taskRoles(selection));
  }

  private static List<RoleMeta> taskRoles(ElementSelection<NodeElement> selection) {
    // A fresh TaskRoles is built on each call, and the element is passed only when the selection
    // has one; without it, toRoles runs on the builder as created.
    var roles = TaskRoles.create();
    selection.element().ifPresent(roles::element);
    return roles.toRoles().stream()
        .map(taskRole -> new RoleMeta(taskRole.id(), taskRole.label(), List.of()))
        .toList();
  }

  @Override
  public CompletableFuture<RoleMeta> addRole(AddRoleRequest request) {
    var selection = InscriptionSelection.of(request.context());
    return CompletableFuture.supplyAsync(() -> addRole(selection, request.newRole()));
  }

  private static RoleMeta addRole(InscriptionSelection selection, AddNewRole newRole) {
    if (selection.project().isEmpty()) {
      return EMPTY_ROLE_TREE;
    }
    IProjectRoleConfigurationManager roleConfigManager =
        IProjectRoleConfigurationManager.of(selection.project().get());
    // Only the first role model is used; with no models, next() throws NoSuchElementException and
    // the returned future completes exceptionally.
    IRoleConfiguration roleConfiguration = roleConfigManager.getRoleModels().iterator().next();
    // The parent is found by identifier, the child is added to it, and save persists the change
    // before the tree is read again, so the returned tree already contains the new role.
    DisplayRole parentRole = DisplayRole.createRole(roleConfiguration.findRole(newRole.parent()));
    parentRole.newChild(newRole.identifier());
    roleConfiguration.save();
    return projectRoles(selection);
  }

  @Override
  public CompletableFuture<List<ErrorStartMeta>> errorStarts(InscriptionElementContext context) {
    ElementSelection<NodeElement> selection = ElementSelection.nodeOf(context);
    return CompletableFuture.supplyAsync(() -> errorStarts(selection));
  }

  private static List<ErrorStartMeta> errorStarts(ElementSelection<NodeElement> selection) {
    Optional<ch.veltavan.ivy.process.model.Process> process = selection.process();
    if (process.isEmpty()) {
      return List.of();
    }
    // Every ErrorStartEvent that findDeep finds becomes an entry whose id is its pid's field ids
    // and whose label is its path name, or its pid when it has no name.
    return process.get().search()
        .type(ErrorStartEvent.class)
        .findDeep().stream()
        .map(start -> new ErrorStartMeta(start.getPid().getFieldIds(), start.format().path().nameOrPid()))
        .toList();
  }

  @Override
  public CompletableFuture<List<EventCodeMeta>> errorCodes(ErrorCodeRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> errorCodes(selection, request.isThrower()));
  }

  private static List<EventCodeMeta> errorCodes(InscriptionSelection selection, boolean thrower) {
    Optional<Project> project = selection.project();
    if (project.isEmpty()) {
      return List.of();
    }
    ErrorCodeSearchFilter filter = errorCodeSearchFilter(thrower);
    // Project codes are sorted case-insensitively by raw code, so "abc" sorts before "Bcd". They
    // are copied into an ArrayList because toList() is unmodifiable and the system codes may be
    // appended below.
    var codes = new ArrayList<>(
        ErrorCodeCollector.getAllErrorCodes(filter, ch.veltavan.ivy.application.project.Project.of(project.get()).model()).entrySet().stream()
            .map(e -> toEventCodeMeta(e.getKey(), e.getValue()))
            .sorted(Comparator.comparing(EventCodeMeta::eventCode, String.CASE_INSENSITIVE_ORDER))
            .toList());
    // System error codes are appended only when the filter asks for them, after the sorted project
    // codes and left in their own order, with empty process and project names and 0 usages.
    if (filter.showIvySystemErrors) {
      codes.addAll(ErrorCodeCollector.IVY_ERROR_CODES.stream()
          .map(code -> new EventCodeMeta(code.getRawCode(), "", "", 0))
          .toList());
    }
    return codes;
  }

  private static ErrorCodeSearchFilter errorCodeSearchFilter(boolean thrower) {
    if (thrower) {
      return ErrorCodeSearchFilter.createForThrower();
    }
    return ErrorCodeSearchFilter.createForCatcher();
  }

  @Override
  public CompletableFuture<List<EventCodeMeta>> signalCodes(SignalCodeRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> signalCodes(selection, request.isMacro()));
  }

  private static List<EventCodeMeta> signalCodes(InscriptionSelection selection, boolean macro) {
    // Signal codes need the pmv, and they are collected over the whole application of that pmv,
    // not only the current project.
    Optional<IProcessModelVersion> pmv = selection.pmv();
    if (pmv.isEmpty()) {
      return List.of();
    }
    SignalCodeSearchFilter filter = signalCodeSearchFilter(macro);
    // Sorting uses the same case-insensitive order by raw code as the error codes.
    return SignalCodeCollector.getAllSignalCodes(ch.veltavan.ivy.application.project.Project.of(pmv.get()).app(), filter).entrySet().stream()
        .map(e -> toEventCodeMeta(e.getKey(), e.getValue()))
        .sorted(Comparator.comparing(EventCodeMeta::eventCode, String.CASE_INSENSITIVE_ORDER))
        .toList();
  }

  private static SignalCodeSearchFilter signalCodeSearchFilter(boolean macro) {
    if (macro) {
      return SignalCodeSearchFilter.createWithMacros();
    }
    return SignalCodeSearchFilter.createWithoutMacros();
  }

  private static EventCodeMeta toEventCodeMeta(EventCode<?> code, CollectedUsageInfo info) {
    return new EventCodeMeta(code.getRawCode(), info.getProcessName(), info.getProjectName(), info.getUsages());
  }

  @Override
  public CompletableFuture<List<CategoryPathMeta>> categoryPaths(WorkflowTypeRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> categoryPaths(selection, request.getType()));
  }

  private static List<CategoryPathMeta> categoryPaths(InscriptionSelection selection,
      WorkflowTypeRequest.WorkflowType type) {
    Optional<IProcessModelVersion> pmv = selection.pmv();
    if (pmv.isEmpty()) {
      return List.of();
    }
    // The workflow type maps to UsageType by constant name, e.g. TASK to UsageType.TASK; a name
    // missing from UsageType throws IllegalArgumentException.
    UsageType usageType = Enum.valueOf(UsageType.class, type.name());
    // Categories come from the whole application of the pmv and keep the iteration order of the
    // collector's map, with no sorting here.
    return CategoryCollector.findAllCategories(ch.veltavan.ivy.application.project.Project.of(pmv.get()).app(), usageType).entrySet().stream()
        .map(DefaultWorkflowMeta::toCategoryMeta)
        .toList();
  }

  private static CategoryPathMeta toCategoryMeta(Map.Entry<CategoryPath, CollectedUsageInfo> et) {
    var info = et.getValue();
    return new CategoryPathMeta(et.getKey().getRawPath(), info.getProcessName(), info.getProjectName(),
        info.getUsages());
  }

  @Override
  public CompletableFuture<List<CustomFieldSchema>> customFields(WorkflowTypeRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> allPredefinedCustomFields(selection, request.getType()));
  }

  private static List<CustomFieldSchema> allPredefinedCustomFields(InscriptionSelection selection,
      WorkflowTypeRequest.WorkflowType type) {
    Optional<Project> project = selection.project();
    if (project.isEmpty()) {
      return List.of();
    }
    // Mapped by constant name, like the usage type above. Names are collected from the project and
    // all its required projects.
    PredefinedCustomFieldName.CustomFieldConfigType customFieldConfigType =
        Enum.valueOf(PredefinedCustomFieldName.CustomFieldConfigType.class, type.name());
    var appProject = ch.veltavan.ivy.application.project.Project.of(project.get());
    // The selected project comes first, followed by each project from allRequiredProjects, all
    // converted to their models before the field names are looked up.
    var projects = Stream.concat(Stream.of(appProject), appProject.allRequiredProjects()).map(p -> p.model()).toList();
    return Arrays.stream(PredefinedCustomFieldName.valuesForElement(projects, customFieldConfigType))
        .map(DefaultWorkflowMeta::toCustomFieldMeta)
        .collect(Collectors.toList());
  }

  private static CustomFieldSchema toCustomFieldMeta(PredefinedCustomFieldName pcfn) {
    // The field type is also mapped by constant name, so each type of a predefined field needs a
    // FieldTypeSchema constant with the same name.
    var type = Enum.valueOf(FieldTypeSchema.class, pcfn.type().name());
    return new CustomFieldSchema(pcfn.name(), type, pcfn.description());
  }

  @Override
  public CompletableFuture<List<String>> tags(InscriptionElementContext context) {
    ElementSelection<NodeElement> selection = ElementSelection.nodeOf(context);
    return CompletableFuture.supplyAsync(() -> allTags(selection));
  }

  private static List<String> allTags(ElementSelection<NodeElement> selection) {
    var element = selection.element();
    var pmv = selection.pmv();
    // Both the pmv and the element are needed; an element that is not Tagable also gets an empty
    // list.
    if (pmv.isEmpty() || element.isEmpty()) {
      return List.of();
    }
    var node = element.get();
    if (node instanceof Tagable tagable) {
      // Tags are collected across the application of the pmv for the given taggable element.
      return TagCollector.findAllTags(ch.veltavan.ivy.application.project.Project.of(pmv.get()).app(), tagable);
    }
    return List.of();
  }

  @Override
  public CompletableFuture<List<String>> notificationTemplates(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> projectNotificationTemplates(selection));
  }

  private List<String> projectNotificationTemplates(InscriptionSelection selection) {
    if (selection.project().isEmpty()) {
      return List.of();
    }
    var project = selection.project().get();
    // The available templates of the project's model are copied into a new ArrayList before they
    // are returned.
    return new ArrayList<String>(new NotificationTemplateConfigurator(ch.veltavan.ivy.application.project.Project.of(project).model(), null).getAvailableTemplates());
  }
}
