/*
 * Lifecycle contract with start and stop, bound by default to CaseMapRepositoryManager.
 */
package ch.veltavan.ivy.casemap.runtime.repo.restricted;

import ch.veltavan.ivy.casemap.runtime.repo.internal.CaseMapRepositoryManager;

import com.google.inject.ImplementedBy;

@ImplementedBy(CaseMapRepositoryManager.class)
public interface ICaseMapRepositoryManager
{
  void start();

  void stop();

}
