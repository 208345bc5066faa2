/*
 * Tries to archive every DEPRECATED process model version, visiting them in library dependency
 * order.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;

import jakarta.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Down Upgrading of the ReleaseState of ProcessModelVersions
 */
class ArchiveDeprecatedPmvsIfPossible
{
  @Inject private ProcessModelVersionsOrderedByDependencies orderedPmvs;

  void execute()
  {
    for (var pmv : getDeprecatedProcessModelVersions())
    {
      pmv.archiveIfPossible();
    }
  }

  private List<IProcessModelVersionInternal> getDeprecatedProcessModelVersions()
  {
    // The filtered list is collected before any archiving, so state changes made during the loop
    // do not change which versions are visited.
    return orderedPmvs.getProcessModelVersions().stream()
            .filter(pmv -> pmv.getReleaseState() == ReleaseState.DEPRECATED)
            .collect(Collectors.toList());
  }
}
