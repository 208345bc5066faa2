package ch.veltavan.ivy.project.restricted;

import org.eclipse.core.resources.IProject;

/**
 * Event released after a project has been created.
 */
public record ProjectCreatedEvent(
        IProject project
)
{}
