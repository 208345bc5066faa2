package ch.veltavan.ivy.java;

import ch.veltavan.ivy.project.model.Project;

/**
 * Event that notifies about a deprecated class loader tree of a project.
 */
public record ClassLoaderTreeDeprecationEvent(Project project) {}
