/*
 * Orders process model versions through the inherited hierarchy sort, treating as related to a
 * version the versions that provide the libraries it requires. It indexes the given versions by
 * library id once, then answers getRelatedPmvs from that index for each version the sort visits.
 */
package ch.veltavan.ivy.server.internal.test;

import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.PmvHierarchySorter;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Sorts the list of {@link IProcessModelVersion} by their library hierarchy.
 * The related versions of a {@link IProcessModelVersion} are the ones providing its required libraries.
 */
public class PmvHierarchyLibrarySorter extends PmvHierarchySorter {

  private final Map<String, IProcessModelVersion> libraryMap;

  private PmvHierarchyLibrarySorter(List<IProcessModelVersion> unsortedList) {
    super(unsortedList);

    // Versions without a library are left out; Collectors.toMap throws IllegalStateException if
    // two versions share a library id.
    libraryMap = unsortedList.stream()
            .filter(pmv -> pmv.getLibrary() != null)
            .collect(Collectors.toMap(pmv -> pmv.getLibrary().getId(), pmv -> pmv));
  }

  public static List<IProcessModelVersion> sortByLibraryHierarchy(List<IProcessModelVersion> unsortedList) {
    // A null or empty input gives an empty immutable list without building a sorter.
    if (unsortedList == null || unsortedList.isEmpty()) {
      return List.of();
    }
    return new PmvHierarchyLibrarySorter(unsortedList).sortByHierachy();
  }

  @Override
  protected List<IProcessModelVersion> getRelatedPmvs(IProcessModelVersion pmv) {
    ILibrary lib = pmv.getLibrary();
    // A version without a library has no related versions.
    if (lib == null) {
      return List.of();
    }
    // Each required library id is looked up in the index of the given versions.
    return lib.getRequiredLibrarySpecifications().stream()
            .map(spec -> libraryMap.get(spec.getId()))
            .toList();
  }
}
