package ch.veltavan.ivy.project.imprt;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Implement a new ProjectPreparer in your plugin:
 * </p>
 *
 * <pre>
 * public class HelloWorldPreparer implements ProjectPreparer
 * {
 *   &#064;Override
 *   public void update(IProject project, IProgressMonitor imprtMonitor)
 *   {
 *     System.out.println("Hello standard world gen");
 *   }
 *
 *   &#064;Override
 *   public void updateDependentProjects(IProject project)
 *   {
 *     System.out.println("Hello standard web world gen");
 *   }
 * }
 * </pre>
 *
 * Then regsiter it in your plugin.xml
 * 
 * <pre>
 * &lt;extension
 *   point="ch.veltavan.ivy.project.imprt.ProjectPreparer"&gt;
 *   &lt;ProjectPreparer
 *     preparerClass="org.example.HelloWorldPreparer"
 *   /&gt;
 * &lt;/extension&gt;
 * </pre>
 *
 * @see #updateDependentProjects(IProject)
 * @see #update(IProject, IProgressMonitor)
 */
public interface ProjectPreparer
{
  /**
   * Retrieves a list of all suppliers using
   * {@link IIvyExtensionPointManager#getExtensions(Class)}
   * 
   * @return a list of all contributed {@link ProjectPreparer}
   */
  static List<ProjectPreparer> all()
  {
    // The list holds every preparer registered under this extension point in a plugin.xml, as in
    // the example above. This method imposes no order, so one preparer cannot count on running
    // before or after another. An empty list means nothing was contributed.
    IIvyExtensionPointManager instance = IIvyExtensionPointManager.instance();
    return instance.getExtensions(ProjectPreparer.class);
  }

  /**
   * <p>
   * updates a single {@link IProject}
   * </p>
   * 
   * @param project
   * @param monitor will be never <code>null</code>
   */
  void update(IProject project, IProgressMonitor monitor);

  /**
   * <p>
   * Updates dependent Projects after an import (IMPRT)
   * </p>
   * <p>
   * This method is called if an import has finished (like an <code>import respurce</code> bpmn element) and
   * <u>this</u> project is an depending project.<br/>
   * For example a generator in project <code>ch.veltavan.App.Base</code> imports a CMS file and adds a static
   * class to the project. However, the class is first available in the project <code>ch.veltavan.App</code>
   * after an import (IMPRT build of Designer) ...
   * </p>
   * 
   * @param project the refreshed (IMPRT) project
   */
  void updateDependentProjects(IProject project);

}
