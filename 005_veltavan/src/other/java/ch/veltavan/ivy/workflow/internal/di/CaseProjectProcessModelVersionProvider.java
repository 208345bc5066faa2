/*
 * A Guice provider that returns the Project of the injected case's process model version, looking
 * it up again on every get call.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.workflow.ICase;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class CaseProjectProcessModelVersionProvider implements Provider<Project>
{
  @Inject private ICase caze;
  
  @Override
  public Project get()
  {
    return caze.getProcessModelVersion().project();
  }
  
}
