package ch.veltavan.ivy.configuration.internal.defaults;

/**
 * Marker interface to identify default sources.
 */
public interface DefaultPropertySourceProvider
{

}
