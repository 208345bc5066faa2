package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.workflow.ICase;

import com.google.inject.Provider;

import jakarta.inject.Inject;

/**
 * Internal provider to support injection of the project of the process model version of an
 * {@link ICase}
 */
public class CaseProjectProcessModelVersionProvider implements Provider<IProcessModelVersion> {

  /**
   * Injected once per instance of this provider, so get() keeps returning that case's process
   * model version.
   */
  @Inject
  private ICase caze;

  @Override
  public IProcessModelVersion get() {
    return caze.getProcessModelVersion();
  }

}
