/*
 * Generates Java source for each data class of every given project, logging one line per class to
 * standard output and reporting progress through a console monitor.
 */
package ch.veltavan.ivy.scripting.dataclass.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class Builder
{
  
  private List<IIvyProject> projects;

  public Builder(List<IIvyProject> deployedProjects)
  {
    projects = deployedProjects;
  }

  public void execute() throws Exception
  {
    buildDataClasses();
  }


  private void buildDataClasses() throws ResourceDataModelException
  {
    IProgressMonitor monitor = new SystemOutProgressMonitor();
    for (IIvyProject project : projects)
    {
      // Name list is fetched lazily, from the project's first data class, then reused for that
      // project's remaining classes; projects without data classes never fetch it.
      List<String> dataClasses = null;
  
      for (IDataClass dataClass : project.getDataClasses(null))
      {
        if (dataClasses == null)
        {
          dataClasses = dataClass.getAllDataClassNames(monitor);
        }
        System.out.println(new StringBuilder() .append("Build data class to Java class: ") .append(dataClass .getName()).toString());
        dataClass.buildJavaSource(dataClasses, monitor);
      }
    }
  }



}
