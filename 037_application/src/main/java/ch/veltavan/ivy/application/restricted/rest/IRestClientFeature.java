package ch.veltavan.ivy.application.restricted.rest;

/**
 * A feature (a JAX-RS provider class) registered on the REST client of an application.
 */
public interface IRestClientFeature
{
  long getId();

  /**
   * @return the name of the feature class
   */
  String getClazz();
}
