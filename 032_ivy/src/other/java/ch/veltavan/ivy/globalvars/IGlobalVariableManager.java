package ch.veltavan.ivy.globalvars;

import ch.veltavan.ivy.application.restricted.IGlobalVariableDescription;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Guice injects GlobalVariableManager for this interface unless another binding is configured.
 */
@ImplementedBy(GlobalVariableManager.class)
public interface IGlobalVariableManager extends IManager
{
  /**
   * Gets global variables defined by a set of projects.
   * 
   * @param project
   *          The leading project
   * @param includeRequiredProjects
   *          Also includes global variables of required projects if set to
   *          <code>true</code>.
   * @return The global variable descriptions. The set might be empty or the descriptions accessible via an
   *         iterator are
   *         ordered.
   */
  public abstract Set<IGlobalVariableDescription> getGlobalVariableDescriptions(IProject project,
          boolean includeRequiredProjects);

}
