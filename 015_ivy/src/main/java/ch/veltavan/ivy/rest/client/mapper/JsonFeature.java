/*
 * This JAX-RS feature, when configured, creates an IvyJsonProvider from the current configuration
 * and applies the "JSON.Deserialization.*" and "JSON.Serialization.*" properties to it. It also
 * turns off failing on unknown properties unless that property is set, then registers the provider
 * with priority 4000.
 */
package ch.veltavan.ivy.rest.client.mapper;

import ch.veltavan.api.PublicAPI;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

@PublicAPI
public class JsonFeature implements Feature
{

  @Override
  public boolean configure(FeatureContext context)
  {
    JacksonJsonProvider provider = createConfiguredMapper(context.getConfiguration());
    context.register(provider, 4000);
    // Returning true reports the feature as enabled.
    return true;
  }

  protected static JacksonJsonProvider createConfiguredMapper(Configuration jaxRsConfig)
  {
    JacksonJsonProvider provider = new IvyJsonProvider(jaxRsConfig);
    configure(provider, jaxRsConfig);
    return provider;
  }

  protected static void configure(JacksonJsonProvider provider, Configuration jaxRsConfig)
  {
    JsonConfig config = new JsonConfig(jaxRsConfig);
    config.read(DeserializationFeature.class).entrySet().forEach(
       et -> provider.configure(et.getKey(), et.getValue()));
    config.read(SerializationFeature.class).entrySet().forEach(
      et -> provider.configure(et.getKey(), et.getValue()));

    // An explicit string value was already applied by the loop above, so this override only runs
    // when the property is absent or not a String.
    if (config.readProperty("JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES") == null)
    {
      // in default ivy we dont fail on unknown by default, but in plain jersey/jackson the default is true!
      provider.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
  }

}
