/*
 * Command handler that switches the project navigator's active filters by role. The roleFilterId
 * parameter selects the process expert, tester or developer filter set, which
 * ProjectNavigatorFilters then applies. An unknown or missing id changes nothing.
 */
package ch.veltavan.ivy.designer.project.navigator.filter;

import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandler2;

public class RoleFilterCommand extends AbstractHandler implements IHandler, IHandler2
{
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    // The ids arrive from the parameter values that RoleFilterValues supplies.
    String roleId = event.getParameter("roleFilterId");
    if (Objects.equals(Role.PROCESS_EXPERT, roleId))
    {
      enableProcessExpert();
    }
    if (Objects.equals(Role.TESTER, roleId))
    {
      enableTester();
    }
    if (Objects.equals(Role.DEVELOPER, roleId))
    {
      enableDeveloper();
    }
    return null;
  }

  private static void enableProcessExpert()
  {
    // Process experts get the default set plus the webcontent, sources and cms config filters, the
    // same ids as ALL, so they see the least.
    var businessFilter = ArrayUtils.addAll(ProjectNavigatorFilters.IVY_DEFAULT,
            ProjectNavigatorFilters.Filter.WEBCONTENT, ProjectNavigatorFilters.Filter.JAVA_SOURCES,
            ProjectNavigatorFilters.Filter.CMS_CONFIG);
    ProjectNavigatorFilters.setFilters(businessFilter);
  }

  private static void enableTester()
  {
    // Testers get IVY_DEFAULT unchanged.
    ProjectNavigatorFilters.setDefault();
  }

  private static void enableDeveloper()
  {
    // removeAllOccurrences returns a copy without the classpath filter, so developers also see
    // library containers while the other default filters stay active.
    var devFilter = ArrayUtils.removeAllOccurrences(ProjectNavigatorFilters.IVY_DEFAULT,
            ProjectNavigatorFilters.Filter.CLASSPATH_CONTAINER);
    ProjectNavigatorFilters.setFilters(devFilter);
  }

  public interface Role
  {
    /**
     * These values must match the ones RoleFilterValues maps its labels to.
     */
    String PROCESS_EXPERT  = "expert";
    String TESTER          = "tester";
    String DEVELOPER       = "developer";
  }
}
