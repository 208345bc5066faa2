/*
 * Walks the ARCHIVED process model versions in library dependency order and lets each one decide
 * whether it must become deprecated again.
 */
package ch.veltavan.ivy.application.internal.releasestate;

import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.persistence.restricted.RetryOnPersistentObjectDeletedException;

import jakarta.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Upgrading of the ReleaseState of ProcessModelVersions
 */
class DeprecateArchivedPmvsIfNecessary
{
  @Inject private ProcessModelVersionsOrderedByDependencies orderedPmvs;

  void execute()
  {
    // The whole pass, including building the ordered list, is the unit handed to
    // RetryOnPersistentObjectDeletedException, so any rerun it makes starts from a freshly read
    // set of versions.
    new RetryOnPersistentObjectDeletedException()
            .tryToRun(this::deprecateArchivedPmvsIfNecessary);
  }

  private void deprecateArchivedPmvsIfNecessary()
  {
    for (var pmv : getArchivedProcessModelVersions())
    {
      pmv.deprecateIfNecessary();
    }
  }

  private List<IProcessModelVersionInternal> getArchivedProcessModelVersions()
  {
    return orderedPmvs.getProcessModelVersions().stream()
            .filter(pmv -> pmv.getReleaseState() == ReleaseState.ARCHIVED)
            .collect(Collectors.toList());
  }
}
