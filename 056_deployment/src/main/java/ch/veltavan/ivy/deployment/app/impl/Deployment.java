/*
 * Holds together everything one application deployment needs: the target application, the project
 * locations, the expanded root directory, the primary and application options, and the context.
 */
package ch.veltavan.ivy.deployment.app.impl;

import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.synch.impl.ProjectLocation;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

public record Deployment(IApplicationInternal app, List<ProjectLocation> projectLocations, Path expandedRootDirectory,
        DeploymentOptions primaryOptions, EnumSet<ApplicationDeployment.Option> options, DeploymentContext context)
{
}
