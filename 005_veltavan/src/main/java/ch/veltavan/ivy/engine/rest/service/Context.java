package ch.veltavan.ivy.engine.rest.service;

/**
 * The security context that asks a {@link RestResourcesProvider} for its REST resource classes.
 *
 * @param name name of the security context, e.g. "default" or "system"
 * @param isSystemContext true for the system security context
 */
public record Context(String name, boolean isSystemContext) {
}
