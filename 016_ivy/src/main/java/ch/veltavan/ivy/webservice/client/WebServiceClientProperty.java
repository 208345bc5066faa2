package ch.veltavan.ivy.webservice.client;

/**
 * A property of a web service client configuration.
 *
 * @param key the name of the property
 * @param value its value, may contain macros that are expanded when the client is called
 */
public record WebServiceClientProperty(String key, String value)
{
}
