/*
 * Checks a project's build commands against rules registered through chained calls and reports
 * each broken rule as an error marker on the project's .project file. Rules are kept in sets, so
 * registering the same rule twice checks it only once. validate first clears the markers of the
 * given marker type, then checks the ordering rules and then the forbidden builders. The actual
 * positions and presence come from a BuilderConfiguration.
 */
package ch.veltavan.ivy.project;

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

  /**
   * The marker type is used both for creating and for deleting markers, so a validation clears
   * only markers of this type and its subtypes.
   */
  private final String problemMarkerId;
  private final IResource projectFile;
  private final BuilderConfiguration builderConfig;

  /**
   * Each pair of builders is kept as its own rule: the key is the earlier builder, the value the
   * later one.
   */
  private final Set<Map.Entry<String, String>> builderBeforeBuilder = new HashSet<>();
  private final Set<String> hasNotBuilderIds = new HashSet<String>();

  public BuilderValidator(IProject project, String problemMarkerId)
  {
    this.problemMarkerId = problemMarkerId;
    this.projectFile = project.getFile(".project");
    this.builderConfig = new BuilderConfiguration(project);
  }

  public BuilderValidator builderIsBeforeBuilder(String builderIdBefore, String builderIdAfter)
  {
    // Map.entry throws a NullPointerException for a null id.
    builderBeforeBuilder.add(Map.entry(builderIdBefore, builderIdAfter));
    return this;
  }

  public BuilderValidator hasNotBuilder(String builderId)
  {
    hasNotBuilderIds.add(builderId);
    return this;
  }

  public void validate() throws CoreException
  {
    // Clearing first keeps markers from an earlier validation from piling up or surviving after
    // the .project file has been corrected.
    removeMarkers();
    checkBuilderBeforeBuilder();
    checkHasNotBuilders();
  }

  private void removeMarkers() throws CoreException
  {
    projectFile.deleteMarkers(problemMarkerId, true, IResource.DEPTH_ONE);
  }

  private void checkBuilderBeforeBuilder() throws CoreException
  {
    // HashSet iteration has no fixed order, so markers may be created in any order.
    for (Map.Entry<String, String> rule : builderBeforeBuilder)
    {
      String builderBefore = rule.getKey();
      String builderAfter = rule.getValue();
      // A rule also fails when neither builder is present, since both positions are then -1.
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
    // Each broken rule gets its own marker with error severity, all of them on the .project file.
    IMarker mark = projectFile.createMarker(problemMarkerId);
    mark.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
    mark.setAttribute(IMarker.MESSAGE, message);
  }

}
