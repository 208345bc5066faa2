package ch.veltavan.ivy.java;

import ch.veltavan.ivy.project.model.Project;

/**
 * Event that notifies about a deprecated class loader.
 */
public record ClassLoaderDeprecationEvent(ClassLoader deprecatedClassLoader, Project project) {}
