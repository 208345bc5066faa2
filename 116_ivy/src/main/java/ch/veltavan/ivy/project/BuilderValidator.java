package ch.veltavan.ivy.project;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Checks if the order is as it should be
 * and doesn't have invalid builders.
 */
public class BuilderValidator
{

  private final String problemMarkerId;
  private final IResource projectFile;
  private final BuilderConfiguration builderConfig;

  /**
   * Keyed by the length of the earlier builder, the earlier builder and the later builder, so each
   * pair of builders is kept as its own rule; the value is the earlier builder.
   */
  private final Map<String, String> builderBeforeBuilder = new HashMap<String, String>();
  private final Set<String> hasNotBuilderIds = new HashSet<String>();

  public BuilderValidator(IProject project, String problemMarkerId)
  {
    this.problemMarkerId = problemMarkerId;
    this.projectFile = project.getFile(".project");
    this.builderConfig = new BuilderConfiguration(project);
  }

  public BuilderValidator builderIsBeforeBuilder(String builderIdBefore, String builderIdAfter)
  {
    builderBeforeBuilder.put(builderIdBefore.length() + ":" + builderIdBefore + builderIdAfter, builderIdBefore);
    return this;
  }

  public BuilderValidator hasNotBuilder(String builderId)
  {
    hasNotBuilderIds.add(builderId);
    return this;
  }

  public void validate() throws CoreException
  {
    // Markers from the last run are cleared first, so only current violations are shown and they
    // do not pile up.
    removeMarkers();
    checkBuilderBeforeBuilder();
    checkHasNotBuilders();
  }

  private void removeMarkers() throws CoreException
  {
    // Includes marker subtypes of this id on the .project file.
    projectFile.deleteMarkers(problemMarkerId, true, IResource.DEPTH_ONE);
  }

  private void checkBuilderBeforeBuilder() throws CoreException
  {
    for (Map.Entry<String, String> entry : builderBeforeBuilder.entrySet())
    {
      String builderBefore = entry.getValue();
      String builderAfter = entry.getKey().substring(entry.getKey().indexOf(':') + 1 + builderBefore.length());
      // Because missing builders count as position -1, a rule passes when only the earlier builder
      // is absent.
      if(!builderConfig.isFirstBuilderBeforeSecondBuilder(builderBefore, builderAfter))
      {
        var message = "Builder (buildCommand) '"+builderBefore+"' must be before '"+builderAfter+"' in "+projectFile.getName()+" file.";
        createMarker(message);
      }
    }
  }

  private void checkHasNotBuilders() throws CoreException
  {
    for (var builderId : hasNotBuilderIds)
    {
      if(builderConfig.hasBuilder(builderId))
      {
        var message = "Builder (buildCommand) '"+builderId+"' should not be part of this project in "+projectFile.getName()+" file.";
        createMarker(message);
      }
    }
  }
  
  private void createMarker(String message) throws CoreException
  {
    // Each violation adds its own error marker.
    IMarker mark = projectFile.createMarker(problemMarkerId);
    mark.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    mark.setAttribute(IMarker.MESSAGE, message);
  }

}
