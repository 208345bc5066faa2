/*
 * Supplies the Java class loader of the project behind the injected case: each get call takes the
 * case's process model version, reads its project and returns that project's configured class
 * loader.
 */
package ch.veltavan.ivy.scripting.dataclass.internal.di;

import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import com.google.inject.Provider;

import jakarta.inject.Inject;

public class IvyCaseProjectClassLoaderProvider implements Provider<ClassLoader>
{

  @Inject
  private ICase caze;

  @Override
  public ClassLoader get()
  {
    IWorkflowProcessModelVersion pmv = caze.getProcessModelVersion();
    return IJavaConfiguration.of(pmv.project()).getClassLoader();
  }

}
