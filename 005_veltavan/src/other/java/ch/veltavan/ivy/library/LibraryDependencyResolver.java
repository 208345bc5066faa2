/*
 * Answers dependency questions about one library, looking for other libraries only in the projects
 * of the given scope list. Direct queries match required specification ids against every library
 * in scope. Transitive and circular queries recurse by building a new resolver for each found
 * library with the same scope, sharing one list or stack across the recursion. Specifications
 * whose id matches no library in scope are left out of every result.
 */
package ch.veltavan.ivy.library;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;
import java.util.stream.Stream;

public class LibraryDependencyResolver
{
  private final ILibraryConfiguration library;
  private final List<ProjectModel> scope;

  public LibraryDependencyResolver(ILibraryConfiguration library, List<ProjectModel> scope)
  {
    this.library = library;
    this.scope = scope;
  }

  /**
   * Keeps the order of the required specifications. The manager is fetched once and passed to each
   * lookup.
   */
  public List<ILibraryConfiguration> directlyRequired()
  {
    ILibraryConfigurationManager manager = ILibraryConfigurationManager.instance();
    return library.getRequiredLibrarySpecifications().stream()
            .map(spec -> firstOrNull(manager, spec))
            .filter(Objects::nonNull)
            .toList();
  }

  /**
   * Streams every library of every scope project on each call and takes one with an equal id. With
   * several matches findAny may return any of them, and null when none, which the caller filters
   * out.
   */
  private ILibraryConfiguration firstOrNull(ILibraryConfigurationManager manager, ILibrarySpecificationConfiguration spec) {
    return getAllLibraryConfigurationsInScope(manager)
      .filter(l -> l.getId().equals(spec.getId()))
      .findAny()
      .orElse(null);
  }

  public List<ILibraryConfiguration> transitiveRequired()
  {
    ArrayList<ILibraryConfiguration> requiredLibs = new ArrayList<>();
    resolveRequiredLibraries(library, requiredLibs);
    // distinct removes repeats by equals. The filter drops the starting library, which appears
    // when a cycle leads back to it.
    return requiredLibs.stream().distinct().filter(lib -> !lib.equals(library)).toList();
  }

  private void resolveRequiredLibraries(ILibraryConfiguration libraryConfig, List<ILibraryConfiguration> libraryConfigurations)
  {
    List<ILibraryConfiguration> requiredLibs = libraryConfig.dependencies(scope).directlyRequired();
    for (ILibraryConfiguration requiredLib : requiredLibs)
    {
      // This check avoids duplicates and also ends the recursion on cycles. For A requires B and B
      // requires A, starting at A: B is added, then A is added from B, then B is skipped, giving
      // [B, A] and then [B].
      if (!libraryConfigurations.contains(requiredLib))
      {
        libraryConfigurations.add(requiredLib);
        resolveRequiredLibraries(requiredLib, libraryConfigurations);
      }
    }
  }

  public List<ILibraryConfiguration> directlyDependent()
  {
    ArrayList<ILibraryConfiguration> dependentLibs = new ArrayList<>();
    ILibraryConfigurationManager manager = ILibraryConfigurationManager.instance();
    for (ILibraryConfiguration model : getAllLibraryConfigurationsInScope(manager).toList())
    {
      for (ILibrarySpecificationConfiguration spec : model.getRequiredLibrarySpecifications())
      {
        // The scope test is on the resolver's own library, not on model, so it is the same for
        // every model. A model with two specifications carrying this id is added twice.
        if (spec.getId().equals(library.getId()) && inScope(library))
        {
          dependentLibs.add(model);
        }
      }
    }
    return dependentLibs;
  }

  private Stream<ILibraryConfiguration> getAllLibraryConfigurationsInScope(ILibraryConfigurationManager manager)
  {
    // Each scope project contributes all of its library data models, so an empty scope yields
    // none.
    return scope.stream()
        .map(manager::getProjectDataModelFor)
        .flatMap(IProjectResourceDataModel::getDataModels);
  }

  public List<ILibraryConfiguration> transitiveDependent()
  {
    ArrayList<ILibraryConfiguration> dependentLibs = new ArrayList<>();
    resolveDependentLibraries(library, dependentLibs);
    // Same cleanup as transitiveRequired, but walking dependents instead of requirements.
    return dependentLibs.stream().distinct().filter(lib -> !lib.equals(library)).toList();
  }

  private void resolveDependentLibraries(ILibraryConfiguration libraryConfig, List<ILibraryConfiguration> libraryConfigurations)
  {
    List<ILibraryConfiguration> dependentLibs = libraryConfig.dependencies(scope).directlyDependent();
    for (ILibraryConfiguration dependentLib : dependentLibs)
    {
      if (!libraryConfigurations.contains(dependentLib))
      {
        libraryConfigurations.add(dependentLib);
        resolveDependentLibraries(dependentLib, libraryConfigurations);
      }
    }
  }

  public List<List<ILibraryConfiguration>> circular()
  {
    // The stack holds the current path from this library. Each cycle found is recorded as that
    // path plus the repeated library.
    Stack<ILibraryConfiguration> libraryStack = new Stack<>();
    ArrayList<List<ILibraryConfiguration>> circularDependentLibraries = new ArrayList<>();
    addCircularDependentLibraries(libraryStack, circularDependentLibraries);
    return circularDependentLibraries;
  }

  private void addCircularDependentLibraries(Stack<ILibraryConfiguration> libraryStack,
          List<List<ILibraryConfiguration>> circularDependentLibraries)
  {
    // Meeting a library already on the path closes a cycle. If A requires B and B requires A, the
    // stack from A becomes [A, B], then A is found on it and [A, B, A] is recorded. A cycle not
    // through the start keeps the leading path, as in [A, B, C, B].
    if (libraryStack.contains(library))
    {
      ArrayList<ILibraryConfiguration> circularLibraries = new ArrayList<>(libraryStack);
      circularLibraries.add(library);
      circularDependentLibraries.add(circularLibraries);
      return;
    }
    libraryStack.push(library);
    for (ILibraryConfiguration requiredLibrary : directlyRequired())
    {
      // The child resolver shares this stack and result list, so the path and found cycles carry
      // across the whole walk.
      requiredLibrary.dependencies(scope).addCircularDependentLibraries(libraryStack, circularDependentLibraries);
    }
    // Popping restores the path before the caller's next sibling, so only the current chain can
    // form a cycle.
    libraryStack.pop();
  }

  private boolean inScope(ILibraryConfiguration lib) {
    // An empty scope counts as unrestricted here.
    if (!scope.isEmpty() && !scope.contains(lib.project())) { // only library models in the narrowed scope are taken
      return false;
    }
    return true;
  }
}
