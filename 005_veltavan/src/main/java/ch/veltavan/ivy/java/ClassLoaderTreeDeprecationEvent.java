package ch.veltavan.ivy.java;

import ch.veltavan.ivy.project.model.ProjectModel;

/**
 * Event that notifies about a deprecated class loader tree of a project.
 */
public record ClassLoaderTreeDeprecationEvent(ProjectModel project) {}
