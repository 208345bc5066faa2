/*
 * A config entry reduced to a relative name, a value and metadata.
 */
package ch.veltavan.ivy.application.config;

public record ShortProperty(String name, String value, Meta meta) {}
