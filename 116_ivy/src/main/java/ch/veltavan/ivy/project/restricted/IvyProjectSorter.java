/*
 * Orders projects so that required projects come first. It does this by repeatedly taking a
 * remaining project that requires none of the others still remaining. When no such project exists,
 * as in a cycle, the first remaining project is taken, so the loop always ends.
 */
package ch.veltavan.ivy.project.restricted;

import ch.veltavan.ivy.project.IIvyProject;

import java.util.ArrayList;
import java.util.List;

public class IvyProjectSorter
{
  private final List<IIvyProject> projects;

  public IvyProjectSorter(List<IIvyProject> projects)
  {
    this.projects = projects;
  }

  public List<IIvyProject> lessRequiredDependenciesFirst()
  {
    var result = new ArrayList<IIvyProject>();
    // The caller's list stays unchanged; the result has as many entries as the input, and an empty
    // input gives an empty result.
    var left = new ArrayList<IIvyProject>(projects);
    
    while (!left.isEmpty())
    {
      IIvyProject project = noRequiredDependencies(left);
      result.add(project);
      left.remove(project);
    }
    return result;
  }
  
  private static IIvyProject noRequiredDependencies(ArrayList<IIvyProject> projects)
  {
    return projects.stream()
            .filter(project -> IvyProjectSorter.hasNoRequiredDependenciesTo(project, projects))
            .findAny()
            .orElseGet(() -> projects.get(0));// cycle!
  }

  private static boolean hasNoRequiredDependenciesTo(IIvyProject prj, ArrayList<IIvyProject> projects)
  {
    return !prj.getAllRequiredProjects().stream()
            .anyMatch(projects::contains);
  }

}
