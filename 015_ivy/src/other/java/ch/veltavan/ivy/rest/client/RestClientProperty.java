/*
 * Holds one REST client property key and value, with a flag saying whether it is a default.
 */
package ch.veltavan.ivy.rest.client;

public record RestClientProperty(String key, String value, boolean isDefault)
{
}
