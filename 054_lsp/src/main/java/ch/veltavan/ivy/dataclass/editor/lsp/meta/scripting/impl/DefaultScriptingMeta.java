/*
 * Serves the scripting metadata requests by resolving the editor context to a project and running
 * each lookup asynchronously. Data classes come from the project's data class manager across the
 * current and all required projects. Type searches use a JDT type search for that project,
 * narrowed to project sources for own types. Without a project, the data class list is empty and
 * the searches receive an empty Optional.
 */
package ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting.impl;

import ch.veltavan.ivy.dataclass.editor.lsp.DataClassEditorDataContext;
import ch.veltavan.ivy.dataclass.editor.lsp.impl.DataClassSelection;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.scripting.ScriptingMeta;
import ch.veltavan.ivy.java.restricted.search.JdtTypeSearch;
import ch.veltavan.ivy.java.restricted.search.lsp.TypeSearchHelper;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.objects.util.PopularScriptingTypes;
import ch.veltavan.ivy.scripting.types.lsp.meta.DataclassType;
import ch.veltavan.ivy.scripting.types.lsp.meta.JavaType;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class DefaultScriptingMeta implements ScriptingMeta
{

  @Override
  public CompletableFuture<List<DataclassType>> dataClasses(DataClassEditorDataContext context)
  {
    var selection = DataClassSelection.of(context);
    return CompletableFuture.supplyAsync(() -> dataClasses(selection));
  }

  @Override
  public CompletableFuture<List<JavaType>> ivyTypes()
  {
    return CompletableFuture.supplyAsync(this::ivyScriptingTypes);
  }

  private List<JavaType> ivyScriptingTypes()
  {
    // Maps each popular low-code parameter class to a JavaType of simple name, package and fully
    // qualified name; no project is needed.
    return PopularScriptingTypes.lowCodeParams()
            .map(clazz -> new JavaType(clazz.getSimpleName(), clazz.getPackageName(), clazz.getName()))
            .toList();
  }

  private List<DataclassType> dataClasses(DataClassSelection selection)
  {
    // Without a project there is no manager to ask, so the result is an empty list.
    if (selection.project().isEmpty())
    {
      return List.of();
    }

    var manager = IProjectDataClassManager.of(selection.project().get());
    return manager
            .getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS)
            .getModels()
            .stream()
            // skip data classes stored below the src_hd folder
            .filter(dc -> !"src_hd".equals(dc.getStorage().getProjectRelativePath().segment(0)))
            .map(dc -> new DataclassType(dc.getSimpleName(), dc.getName(), dc.getNamespace(),
                                             dc.getStorage().getProjectRelativePath().toString()))
            .toList();
  }

  @Override
  public CompletableFuture<List<JavaType>> allTypes(ScriptingMeta.DataClassTypeSearchRequest request)
  {
    // The JDT search is resolved on the calling thread; only the text matching runs
    // asynchronously.
    var allTypes = types(request.getContext());
    return CompletableFuture.supplyAsync(() -> TypeSearchHelper.search(request, allTypes));
  }

  @Override
  public CompletableFuture<List<JavaType>> ownTypes(ScriptingMeta.DataClassTypeSearchRequest request)
  {
    // onlyProjectSources narrows the same search to the project's own sources, and an absent
    // search stays empty.
    var projectTypes = types(request.getContext()).map(JdtTypeSearch::onlyProjectSources);
    return CompletableFuture.supplyAsync(() -> TypeSearchHelper.search(request, projectTypes));
  }

  private static Optional<JdtTypeSearch> types(DataClassEditorDataContext context)
  {
    var selection = DataClassSelection.of(context);
    // The result is empty when the selection has no project or when JdtTypeSearch.of yields
    // nothing for it.
    return selection.project().flatMap(JdtTypeSearch::of);
  }
}
