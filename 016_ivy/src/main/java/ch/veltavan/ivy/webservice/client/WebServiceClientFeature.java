package ch.veltavan.ivy.webservice.client;

/**
 * A feature of a web service client configuration.
 *
 * @param clazz the full qualified name of the feature class
 */
public record WebServiceClientFeature(String clazz)
{
}
