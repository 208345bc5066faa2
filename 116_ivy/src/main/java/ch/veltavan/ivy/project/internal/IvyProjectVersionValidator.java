/*
 * Adds a problem marker to projects whose stored version is not the latest. Each validation run
 * first clears the project's markers, then stops for projects that are not Ivy projects or are
 * already at the latest version. Otherwise it creates one marker whose message and severity depend
 * on whether the version is older and convertible, older and beyond conversion, newer within the
 * same major, or newer across majors. The Message helpers fill the templates with MessageFormat.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.resource.validation.restricted.AbstractIvyValidator;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public class IvyProjectVersionValidator extends AbstractIvyValidator
{
  public static final String PROBLEM_MARKER = "ch.veltavan.ivy.project.IvyProjectVersionProblemMarker";
  
  /**
   * The placeholders {0}, {1} and {2} are filled by the static helpers below, which format the
   * versions through MessageFormat.
   */
  public static interface Message
  {
    String OLDER_VERSION = "Project has wrong version and needs to be converted. "
        + "Actual version is {0}, "
        + "required version is {1}.";
    String NEWER_VERSION = "Project has wrong version. "
        + "It was created or converted with a newer version of Axon Ivy. "
        + "Some features it uses may not be available with this Axon Ivy version. "
        + "Actual version is {0}, "
        + "current Axon Ivy version is {1}.";
    String TOO_OLD_VERSION = "Project version {0} is too old. "
        + "Use a Designer {1} to convert the project to a newer version."
        + " Then re-run the conversion to the latest version {2} using this Designer.";
    String TOO_NEW_VERSION = "Project version {0} is too new. "
        + "Use a Designer {1} to work on the project.";
    
    static String older(IvyProjectVersion detectedVersion)
    {
      return MessageFormat.format(OLDER_VERSION, detectedVersion, IvyProjectVersion.CURRENT_VERSION);
    }
    
    static String newer(IvyProjectVersion detectedVersion)
    {
      return MessageFormat.format(NEWER_VERSION, detectedVersion, IvyProjectVersion.CURRENT_VERSION.toProduct());
    }
    
    /**
     * The second argument is the product form of a fixed minimum project version and names the
     * Designer to use for the first conversion step. The third argument is the current version to
     * convert to after that.
     */
    static String tooOld(IvyProjectVersion detectedVersion)
    {
      IvyProjectVersion minimumVersion = new IvyProjectVersion(100000);
      return MessageFormat.format(TOO_OLD_VERSION, detectedVersion, minimumVersion.toProduct(), IvyProjectVersion.CURRENT_VERSION);
    }
    
    /**
     * Points to the Designer that matches the project's own version.
     */
    static String tooNew(IvyProjectVersion detectedVersion)
    {
      return MessageFormat.format(TOO_NEW_VERSION, detectedVersion, detectedVersion.toProduct());
    }
  }
  
  /**
   * Without both settings the base validator would skip the projects with unresolved libraries and
   * the outdated projects that this validator reports.
   */
  public IvyProjectVersionValidator()
  {
    setValidateWithUnresolvedLibraries(true);
    setValidateOutdatedProjects();
  }

  @Override
  protected void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
  {
    IProject project = event.getProject();
    IIvyProject ivyProject = IIvyProject.of(event.getProject());
    // Markers are cleared, only on the project resource itself, before any early return, so a
    // project that is now latest loses its stale marker.
    project.deleteMarkers(getParent().getMarkerId(), true, IResource.DEPTH_ZERO);
    
    if (ivyProject == null)
    {
      return;
    }

    IvyProjectVersion version = ivyProject.getVersion();
    if (version.isLatest())
    {
      return;
    }
    
    // Older and convertible gives an older error; older but not convertible gives a tooOld error.
    // A newer version in the same major gives only a warning, and any other version gives a tooNew
    // error.
    IMarker marker = project.createMarker(getParent().getMarkerId());
    if(version.isOlder())
    {
      if (version.isConvertable())
      {
        marker.setAttribute(IMarker.MESSAGE, Message.older(version));
        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
      }
      else
      {  
        marker.setAttribute(IMarker.MESSAGE, Message.tooOld(version));
        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
      }
    }
    else if(version.isSameMajor())
    {
      marker.setAttribute(IMarker.MESSAGE, Message.newer(version));
      marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
    }
    else
    {
      marker.setAttribute(IMarker.MESSAGE, Message.tooNew(version));
      marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    }
  }
}
