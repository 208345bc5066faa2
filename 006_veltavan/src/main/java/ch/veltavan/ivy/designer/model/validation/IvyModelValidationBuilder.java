/*
 * Runs the platform validation builder for a project after first checking that project's builder
 * configuration, and on non-full builds also re-validates markers using the resource deltas of the
 * build. build calls validateBuilders first, then super.build, then
 * reValidateIfResourcesWereAdded. A failure in validateBuilders is only logged, so the build goes
 * on. Re-validation collects the deltas of this project and of the projects that super.build
 * returned, and hands them to ReValidator. It is skipped when validation is suspended or disabled
 * for the project.
 */
package ch.veltavan.ivy.designer.model.validation;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.project.BuilderValidator;
import ch.veltavan.ivy.builder.Builder;
import ch.veltavan.ivy.resource.validation.restricted.ReValidator;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.internal.ValManager;
import org.eclipse.wst.validation.internal.operations.ValidationBuilder;

/**
 * This builder first ensures that the JDT Builder runs before this validation builder.
 *
 * <p>
 * Afterwards it delegates work of the standard wst validation builder and then (after the workspace was build)
 * it builds again all resource, that where added to the workspace.
 * </p>
 *
 */
@SuppressWarnings({ "restriction", "rawtypes" })
public class IvyModelValidationBuilder extends ValidationBuilder
{
  // Marker type that BuilderValidator uses for the builder configuration problems it reports.
  public static final String PROBLEM_MARKER_ID = "ch.veltavan.ivy.model.validation.ProjectFileProblemMarker";

  private static final Logger LOGGER = Logger.getLogger(IvyModelValidationBuilder.class);

  @Override
  public IProject[] build(int kind, Map parameters, IProgressMonitor monitor) throws CoreException
  {
    IProject project = getProject();
    try
    {
      // A CoreException here is logged and swallowed, so a bad builder setup never stops
      // validation itself.
      validateBuilders(project);
    }
    catch (CoreException ex)
    {
      LOGGER.error("Could not validate project builders in "+IvyModelValidationBuilder.class.getName(), ex);
    }
    
    // Work units are 6 for super.build plus 4 for re-validation, so a full build declares 6 and
    // any other kind declares 10.
    monitor = MonitorUtil.begin(monitor, "Validate project "+project.getName(),
            kind == FULL_BUILD ? 6 : 10);
    try
    {
      IProject[] dependentProjects = super.build(kind, parameters, MonitorUtil.newSub(monitor,6));
      if (kind != FULL_BUILD)
      {
        reValidateIfResourcesWereAdded(dependentProjects, MonitorUtil.newSub(monitor,4));
      }
      return dependentProjects;
    }
    finally
    {
      // Runs even when super.build throws, so the monitor is always completed.
      MonitorUtil.ensureDone(monitor);
    }
  }

  // Requires the Java builder to come before the model validation builder, and requires the WST
  // and JavaScript validation builders to be absent. Violations are reported with
  // PROBLEM_MARKER_ID.
  private static void validateBuilders(IProject project) throws CoreException
  {
    new BuilderValidator(project, PROBLEM_MARKER_ID)
    .builderIsBeforeBuilder(Builder.Java.getId(), Builder.ModelValidation.getId())
    .hasNotBuilder(Builder.WST_VALIDATION.getId())
    .hasNotBuilder(Builder.JAVASCRIPT_VALIDATION.getId())
    .validate();
  }

  private void reValidateIfResourcesWereAdded(IProject[] dependentProjects,
          IProgressMonitor monitor)
  {
    IProject project = getProject();
    // With validation suspended or disabled, stale markers are left as they are.
    if (ValidationFramework.getDefault().isSuspended(project) ||
            ValManager.getDefault().isDisabled(project))
    {
      // don't care about re-validation after resources where added to the workspace
      return;
    }
    List<IProject> projects = new ArrayList<>();
    projects.add(project);
    // super.build may return null, and then only this project's delta is used.
    if (dependentProjects != null)
    {
      projects.addAll(Arrays.asList(dependentProjects));
    }
    // getDelta returns null when no delta is available for a project, so the list can hold null
    // entries. One entry is kept per project, in order, with this project first.
    List<IResourceDelta> deltas = projects.stream()
            .map(dependentProject -> getDelta(dependentProject))
            .collect(Collectors.toList());
    
    new ReValidator(project, deltas).revalidateMarkers(monitor);
  }

}
