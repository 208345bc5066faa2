// Stand-in for the Eclipse Maven integration (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.m2e.core.project.configurator;

import org.eclipse.m2e.core.project.IMavenProjectFacade;

/** The Maven project to be set up. */
public record ProjectConfigurationRequest(IMavenProjectFacade mavenProjectFacade)
{
}
