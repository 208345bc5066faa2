package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.project.BuilderConfiguration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Eclipse project nature of an ivy project.
 * 
 */
public class IvyProjectNature implements IProjectNature
{
	/**
	 * Project nature universal id.
	 */
	public static final String UNIVERSAL_ID = "ch.veltavan.ivy.project.IvyProjectNature"; //$NON-NLS-1$

	/**
	 * Set by Eclipse through setProject before configure is called.
	 */
	private IProject eclipseProject;

	/**
	 * @param project an Eclipse project
	 * @return true if the project is open and has the ivy project nature
	 */
	public static boolean isPresent(IProject project)
	{
	  try
	  {
	    return project.isAccessible() && project.hasNature(UNIVERSAL_ID);
	  }
	  catch (CoreException ex)
	  {
	    return false;
	  }
	}

	@Override
	public void configure() throws CoreException
	{
	  // The data class builder goes first, the web service process builder directly after it, and
	  // model validation is added at the end.
	  BuilderConfiguration builders = new BuilderConfiguration(getProject());
	  builders.addBuilderAtFirstPosition(Builder.DataClass.getId());
	  builders.addBuilderAfter(Builder.WebserviceProcess.getId(), Builder.DataClass.getId());
	  builders.addBuilder(Builder.ModelValidation.getId());
	}

	public void deconfigure()
	{
	}

	public IProject getProject()
	{
		return eclipseProject;
	}

	public void setProject(IProject project)
	{
		eclipseProject = project;
	}
}
