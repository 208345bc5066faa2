/*
 * Starts and stops the case map business case and event repositories as a pair, business case
 * repository first. The started flag makes repeated start calls do nothing until stop resets it.
 * Providers fetch the repositories only when start or stop runs.
 */
package ch.veltavan.ivy.casemap.runtime.repo.internal;

import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepositoryManager;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class CaseMapRepositoryManager implements ICaseMapRepositoryManager
{
  @Inject
  private Provider<CaseMapEventRepository> caseMapEventRepo;
  @Inject
  private Provider<CaseMapBusinessCaseRepository> caseMapBusinessCaseRepo;

  private boolean started = false;

  @Override
  public void start()
  {
    if (started)
    {
      return;
    }
    started = true;
    caseMapBusinessCaseRepo.get().start();
    caseMapEventRepo.get().start();
  }

  @Override
  public void stop()
  {
    // Stop runs whether or not start was called, then clears the flag so a later start starts both
    // again.
    caseMapBusinessCaseRepo.get().stop();
    caseMapEventRepo.get().stop();
    started = false;
  }

}
