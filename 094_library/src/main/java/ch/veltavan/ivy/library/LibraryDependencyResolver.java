package ch.veltavan.ivy.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * Resolves the dependencies of a library.
 *
 */
public class LibraryDependencyResolver {
  private final ILibraryConfiguration library;

  public LibraryDependencyResolver(ILibraryConfiguration library) {
    this.library = library;
  }

  /**
   * @return the direct required libraries; never {@code null}
   */
  public List<ILibraryConfiguration> directlyRequired() {
    // Each specification resolves to the first loaded configuration with its ID, whatever its
    // version. Specifications with no loaded configuration are dropped, not reported.
    var manager = ILibraryConfigurationManager.instance();
    return library.getRequiredLibrarySpecifications().stream()
            .map(spec -> firstOrNull(manager, spec))
            .filter(Objects::nonNull)
            .toList();
  }

  private ILibraryConfiguration firstOrNull(ILibraryConfigurationManager manager,
          ILibrarySpecificationConfiguration spec) {
    var configs = manager.getLibraryConfigurations(spec.getId());
    if (configs.isEmpty()) {
      return null;
    }
    return configs.getFirst();
  }
  
  /**
   * @return the transitive required libraries; never {@code null}
   */
  public List<ILibraryConfiguration> transitiveRequired() {
    ArrayList<ILibraryConfiguration> requiredLibs = new ArrayList<>();
    resolveRequiredLibraries(library, requiredLibs);
    // A cycle back to this library adds it to the list, so it is filtered out. distinct keeps the
    // first-found order.
    return requiredLibs.stream().distinct()
            .filter(lib -> !lib.equals(library))
            .toList();
  }

  private void resolveRequiredLibraries(ILibraryConfiguration libraryConfig, List<ILibraryConfiguration> libraryConfigurations) {
    List<ILibraryConfiguration> requiredLibs = libraryConfig.dependencies().directlyRequired();

    for (ILibraryConfiguration requiredLib : requiredLibs) {
      // The contains check stops recursion on cycles and repeated dependencies, so each library is
      // expanded once.
      if (!libraryConfigurations.contains(requiredLib)) {
        libraryConfigurations.add(requiredLib);
        resolveRequiredLibraries(requiredLib, libraryConfigurations);
      }
    }
  }
  
  /**
   * @return the directly depending libraries; never {@code null}
   */
  public List<ILibraryConfiguration> directlyDependent() {
    ArrayList<ILibraryConfiguration> dependentLibs = new ArrayList<ILibraryConfiguration>();
    
    ILibraryConfigurationManager manager = ILibraryConfigurationManager.instance();
    // Matches by ID only, ignoring version ranges. A model listing this ID twice is added twice;
    // transitiveDependent removes the duplicate with distinct.
    for (var model : manager.getDataModels().getModels()) {
      for ( var spec : model.getRequiredLibrarySpecifications()) {
        if (spec.getId().equals(library.getId())) {
          dependentLibs.add(model);
        }
      }
    }
    return dependentLibs;
  }
  
  /**
   * @return the transitive depending libraries; never {@code null}
   */
  public List<ILibraryConfiguration> transitiveDependent() {
    ArrayList<ILibraryConfiguration> dependentLibs = new ArrayList<>();
    resolveDependentLibraries(library, dependentLibs);
    return dependentLibs.stream().distinct()
            .filter(lib -> !lib.equals(library))
            .toList();
  }

  private void resolveDependentLibraries(ILibraryConfiguration libraryConfig, List<ILibraryConfiguration> libraryConfigurations) {
    List<ILibraryConfiguration> dependentLibs = libraryConfig.dependencies().directlyDependent();
    for (ILibraryConfiguration dependentLib : dependentLibs) {
      if (!libraryConfigurations.contains(dependentLib)) {
        libraryConfigurations.add(dependentLib);
        resolveDependentLibraries(dependentLib, libraryConfigurations);
      }
    }
  }

  /**
   * Returns the circular depending libraries.
   * That is the libraries that transitively depend on our {@link #transitiveRequired()}.
   * 
   * Each libraries in the resulting list appear twice. First at the position we found it in {@link #transitiveRequired()} and a second time
   * at the position where we found the circular dependency. So e.g. [ A, B, A ].
   * 
   * @return the list of circular depending libraries; never {@code null}
   */
  public List<List<ILibraryConfiguration>> circular() {
    // Depth-first walk over directlyRequired that keeps the current path on a stack. For example,
    // A requires B and B requires A gives [A, B, A].
    Stack<ILibraryConfiguration> libraryStack = new Stack<>();
    
    ArrayList<List<ILibraryConfiguration>> circularDependentLibraries = new ArrayList<>();
    addCircularDependentLibraries(libraryStack, circularDependentLibraries);
    
    return circularDependentLibraries;
  }
  
  private void addCircularDependentLibraries(Stack<ILibraryConfiguration> libraryStack,
          List<List<ILibraryConfiguration>> circularDependentLibraries) {
    // The check is against this resolver's own library. Each path that revisits a library already
    // on the stack is recorded and not followed further.
    if (libraryStack.contains(library)) {
      ArrayList<ILibraryConfiguration> circularLibraries = new ArrayList<ILibraryConfiguration>(libraryStack);
      circularLibraries.add(library);
      circularDependentLibraries.add(circularLibraries);
      return;
    }

    libraryStack.push(library);
    for (ILibraryConfiguration requiredLibrary : directlyRequired()) {
      requiredLibrary.dependencies().addCircularDependentLibraries(libraryStack, circularDependentLibraries);
    }
    // Popping keeps the stack equal to the current path, so sibling branches are not seen as
    // cycles.
    libraryStack.pop();
  }
}
