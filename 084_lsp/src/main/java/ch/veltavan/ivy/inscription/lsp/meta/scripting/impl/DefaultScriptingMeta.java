/*
 * Serves the meta/scripting requests. For in and out, it resolves the selected process element,
 * builds its configurator and finds the script model at the requested location, then maps that
 * model's input or output variables into VariableInfo. Type, data class and doc requests resolve
 * the project from the inscription context, and return an empty or null answer when there is none.
 * Context resolution happens on the calling thread before any future is created. in and out
 * compute their whole result there, while the other requests hand their remaining work to
 * supplyAsync.
 */
package ch.veltavan.ivy.inscription.lsp.meta.scripting.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocRequest;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocService;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ApiDocServices;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.PublicType;
import ch.veltavan.ivy.inscription.lsp.meta.scripting.ScriptingMeta;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ElementSelection;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionContext;
import ch.veltavan.ivy.inscription.lsp.server.protocol.ScriptingDataArgs;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.InscriptionSelection;
import ch.veltavan.ivy.java.restricted.search.JdtTypeSearch;
import ch.veltavan.ivy.java.restricted.search.lsp.TypeSearchHelper;
import ch.veltavan.ivy.process.config.element.ElementConfigurator;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorContext;
import ch.veltavan.ivy.process.config.element.ElementConfiguratorFactory;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.util.PopularScriptingTypes;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.lsp.meta.DataclassType;
import ch.veltavan.ivy.scripting.types.lsp.meta.JavaType;
import ch.veltavan.ivy.scripting.types.lsp.meta.VariableInfo;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;

public class DefaultScriptingMeta implements ScriptingMeta {

  @Override
  public CompletableFuture<VariableInfo> out(ScriptingDataArgs args) {
    var mappingInfo = locate(args)
        .map(IvyScriptInscriptionModel::getOutputVariables)
        .map(this::createMappingInfo)
        .orElse(VariableInfo.EMPTY);
    // The mapping is already computed, so the future only hands back a finished value, and any
    // exception from locate is thrown synchronously rather than through the future.
    return CompletableFuture.supplyAsync(() -> mappingInfo);
  }

  @Override
  public CompletableFuture<VariableInfo> in(ScriptingDataArgs args) {
    var mappingInfo = locate(args)
        .map(IvyScriptInscriptionModel::getInputVariables)
        .map(this::createMappingInfo)
        .orElse(VariableInfo.EMPTY);
    return CompletableFuture.supplyAsync(() -> mappingInfo);
  }

  @Override
  public CompletableFuture<List<DataclassType>> dataClasses(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    return CompletableFuture.supplyAsync(() -> dataClasses(selection));
  }

  @Override
  public CompletableFuture<List<JavaType>> allTypes(TypeSearchRequest request) {
    // Empty when the context has no project or JdtTypeSearch.of yields nothing;
    // TypeSearchHelper.search receives the Optional as it is.
    var allTypes = types(request.getContext());
    return CompletableFuture.supplyAsync(()  -> TypeSearchHelper.search(request, allTypes));
  }

  @Override
  public CompletableFuture<List<JavaType>> ivyTypes() {
    return CompletableFuture.supplyAsync(this::ivyScriptingTypes);
  }

  @Override
  public CompletableFuture<List<JavaType>> ownTypes(TypeSearchRequest request) {
    var projectTypes = types(request.getContext())
        .map(JdtTypeSearch::onlyProjectSources);
    return CompletableFuture.supplyAsync(() -> TypeSearchHelper.search(request, projectTypes));
  }

  @Override
  public CompletableFuture<List<PublicType.Function>> functions() {
    return CompletableFuture.supplyAsync(this::ivyFunctions);
  }

  private List<PublicType.Function> ivyFunctions() {
    // A list with the single root ivy field; cached() keeps the tree in a static field, so it is
    // built on the first call only.
    return List.of(new IvyFunctions().cached());
  }

  @Override
  public CompletableFuture<String> apiDoc(ApiDocRequest request) {
    var selection = InscriptionSelection.of(request.getContext());
    return CompletableFuture.supplyAsync(() -> docsFor(selection, request));
  }

  /**
   * Returns null without a project or with a blank type. Otherwise it builds a Signature from the
   * method name and parameter types, where a blank method name makes Signature.isEmpty true, and
   * lets ApiDocServices query the providers.
   */
  private static String docsFor(InscriptionSelection selection, ApiDocRequest request) {
    var project = selection.project();
    if (project.isEmpty()) {
      return null;
    }
    if (StringUtils.isBlank(request.getType())) {
      return null;
    }
    var signature = new ApiDocService.Signature(request.getMethod(), request.getParamTypes());
    var item = new ApiDocService.ProjectDocItem(project.get(), request.getType(), signature);
    // Any exception while resolving becomes a fixed message returned as the doc text, instead of
    // failing the future.
    try {
      return ApiDocServices.resolve(item);
    } catch(Exception ex) {
      return "JavaDoc is currently not supported on the engine";
    }
  }

  /**
   * Lists the popular low-code parameter classes as JavaType triples of simple name, package and
   * qualified name; no context is needed.
   */
  private List<JavaType> ivyScriptingTypes() {
    return PopularScriptingTypes
        .lowCodeParams()
        .map(clazz -> new JavaType(clazz.getSimpleName(), clazz.getPackageName(), clazz.getName()))
      .toList();
  }

  private static Optional<JdtTypeSearch> types(InscriptionContext context) {
    var selection = InscriptionSelection.of(context);
    return selection.project()
        .flatMap(JdtTypeSearch::of);
  }

  /**
   * Covers the current project and all projects it requires, drops user dialog data classes, and
   * records each class's project-relative storage path.
   */
  private List<DataclassType> dataClasses(InscriptionSelection selection) {
    if (selection.project().isEmpty()) {
      return List.of();
    }
    var manager = IProjectDataClassManager.of(selection.project().get());
    return manager.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
      .getModels()
      .stream()
      .filter(dc -> !UserDialogUtil.isUserDialogDataClass(dc))
      .map(dc -> new DataclassType(
          dc.getSimpleName(), dc.getName(), dc.getNamespace(),
          dc.getStorage().getProjectRelativePath().toString()))
      .toList();
  }

  /**
   * Resolves the selected NodeElement from the context and builds its ElementConfigurator with the
   * project model of the element's process model version. It then asks the script part for the
   * model at args.getLocation().
   */
  private Optional<IvyScriptInscriptionModel> locate(ScriptingDataArgs args) {
    ElementSelection<NodeElement> selection = ElementSelection.resolve(() -> args.getContext(), NodeElement.class);
    ElementConfigurator<NodeElement> configurator = ElementConfiguratorFactory.create(selection.element().get(),
        ElementConfiguratorContext.of(Project.of(selection.pmv().get()).model()));
    return configurator.script()
        .findModelFor(args.getLocation());
  }

  /**
   * Each variable becomes name, qualified type name, simple type name and description. All
   * variable types, duplicates included, go to VariableInfo.createTypeInfoOf.
   */
  private VariableInfo createMappingInfo(Collection<Variable> variables) {
    var mappingVariables = variables.stream()
        .map(variable -> new ch.veltavan.ivy.scripting.types.lsp.meta.Variable(
            variable.getName(),
            variable.getType().getName(),
            variable.getType().getSimpleName(),
            variable.getVariableDescription()))
      .toList();
    var variableTypes = new ArrayList<IIvyClass<?>>();
    for (var variable : variables) {
      variableTypes.add(variable.getType());
    }
    var types = VariableInfo.createTypeInfoOf(variableTypes);
    return new VariableInfo(mappingVariables, types);
  }
}
