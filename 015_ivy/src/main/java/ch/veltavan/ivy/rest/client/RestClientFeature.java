/*
 * Names a feature class for a REST client; the one-argument constructor marks it as not default.
 */
package ch.veltavan.ivy.rest.client;

public record RestClientFeature(String clazz, boolean isDefault)
{
  public RestClientFeature(String clazz) {
    this(clazz, false);
  }
}
