package ch.veltavan.ivy.library;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.deployment.DeployLog;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

/**
 * Resolves the latest version of a library for a given library, e.g. for an engine,
 * that updates ImportedLibrary objects to reference the currently highest matching version.
 *
 * Reasons for not matching ImportedLibraries can be:
 *
 * <li>New version of an imported version was added to the engine
 * <li>Library that has ImportedLibraries with this version was added to the application
 */
public class LibraryResolver {

  private final DeployLog log;
  private final List<ILibrary> libraries;

  public LibraryResolver(DeployLog log, List<ILibrary> libraries) {
    this.log = log;
    // The list is used both as the work list and, in findBestMatch, as the set of preferred
    // libraries.
    this.libraries = libraries;
  }

  public void resolveAndFix() {
    // Lowest version first, so the highest version of a library is the last to redirect its dependents.
    libraries.stream().sorted(Comparator.comparing(ILibrary::getQualifiedVersion)).forEach(this::resolveAndFix);
  }

  /**
   * Dependents are pointed at this library first, then its own dependencies are resolved.
   * Specifications with a fixed resolved library are never changed.
   */
  public void resolveAndFix(ILibrary library) {
    if (library == null) {
      return;
    }
    resolveAndFixDependentLibraries(library);
    resovleAndFixRequiredLibrariesWithLatestMatching(library);
  }

  private void resovleAndFixRequiredLibrariesWithLatestMatching(ILibrary library) {
    for (var requiredLibrarySpecification : library.getRequiredLibrarySpecifications()) {
      if (!requiredLibrarySpecification.isResolvedLibraryFixed()) {
        resolveAndFixRequiredLibraryWithLatestMatching(library, requiredLibrarySpecification);
      }
    }
  }

  private void resolveAndFixRequiredLibraryWithLatestMatching(ILibrary library, ILibrarySpecification requiredLibrarySpecification) {
    ILibrary bestMatchingLibrary = findBestMatch(requiredLibrarySpecification);
    if (bestMatchingLibrary == null) {
      return;
    }
    // A library is never set as the resolution of its own dependency.
    if (library.equals(bestMatchingLibrary)) {
      return;
    }
    logSettingResolvedLibrary(bestMatchingLibrary, requiredLibrarySpecification, library);
    requiredLibrarySpecification.setResolvedLibrary(bestMatchingLibrary);
  }

  private ILibrary findBestMatch(ILibrarySpecification requiredLibrarySpecification) {
    // The highest match in the given list wins. last() is the final
    // element of the sorted set.
    SortedSet<ILibrary> matchingLibraries = requiredLibrarySpecification.findMatchingLibraries();
    if (matchingLibraries.isEmpty()) {
      return null;
    }
    // prefer the libraries currently deployed to the engine, fall back to just
    // picking the highest available version
    return matchingLibraries.stream()
            .filter(library -> libraries.contains(library))
            .reduce((first, second) -> second)
            .orElse(matchingLibraries.last());
  }

  private void resolveAndFixDependentLibraries(ILibrary library) {
    // Every unfixed specification that matches this library is redirected to it, even if it
    // resolved to a higher version before.
    for (var specificationRequiringThisLibrary : library.findMatchingLibrarySpecifications()) {
      if (!specificationRequiringThisLibrary.isResolvedLibraryFixed()) {
        logSettingResolvedLibrary(library, specificationRequiringThisLibrary, specificationRequiringThisLibrary.getLibrary());
        specificationRequiringThisLibrary.setResolvedLibrary(library);
      }
    }
  }

  private void logSettingResolvedLibrary(ILibrary resolvedLibrary, ILibrarySpecification librarySpecification, ILibrary library) {
    log.info(MessageFormat.format("- Setting resolved library ''{0} ${1}'' to library dependency ''{2} ${3}'' of library ''{4} ${5}''",
            resolvedLibrary.getId(), resolvedLibrary.getQualifiedVersion(),
            librarySpecification.getId(), VersionRange.of(librarySpecification).toString(),
            library.getId(), library.getQualifiedVersion()));
  }
}
