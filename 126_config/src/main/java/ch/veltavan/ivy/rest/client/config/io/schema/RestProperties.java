/*
 * Lists every property key a REST client may carry, with type, description and default, for the
 * schema of the client Properties map. Three nested contributors each build their own list: Jersey
 * client keys, Jackson feature switches, and keys for authentication, SSL and tracing. The
 * top-level contribute concatenates them in that order. Nothing is cached, so each call rebuilds
 * the whole list, including the reflective scan of Jersey's ClientProperties.
 */
package ch.veltavan.ivy.rest.client.config.io.schema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.github.axonivy.json.schema.annotations.PropertyContributor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.glassfish.jersey.apache.connector.ApacheConnectorProvider;
import org.glassfish.jersey.client.ClientProperties;

public class RestProperties implements PropertyContributor
{
  @Override
  public List<Prop> contribute()
  {
    List<PropertyContributor> contribs = List.of(
            new JerseyFeatures()
          , new JacksonFeatures()
          , new IvyFeatures()
            );
    // Flattens the contributors' lists in order; the result of Stream.toList is unmodifiable.
    return contribs.stream().flatMap(c -> c.contribute().stream()).toList();
  }

  /**
   * Jersey keys: one plain string entry per String constant of ClientProperties, then the
   * connector provider, then four integer keys with defaults.
   */
  private static class JerseyFeatures implements PropertyContributor
  {
    @Override
    public List<Prop> contribute()
    {
      // The list is copied into an ArrayList because client() returns an unmodifiable list and
      // asorted() is appended to it.
      List<PropertyContributor.Prop> all = new ArrayList<>(client());
      all.addAll(asorted());
      return all;
    }

    private List<Prop> asorted()
    {
      // The default of 30_000 ms is 30 seconds; the connect timeout below uses the same value.
      var read = Prop.integer(ClientProperties.READ_TIMEOUT)
              .description("Read timeout interval, in milliseconds.")
              .defaultValue(30_000);
      var connect = Prop.integer(ClientProperties.CONNECT_TIMEOUT)
              .description("Connect timeout interval, in milliseconds.")
              .defaultValue(30_000);
      // Given as a literal key rather than a Jersey constant; its default pool size is 5.
      var pool = Prop.integer("jersey.client.pool.maxConnections")
              .description("""
              Maximum number of connections to pool.
              Only has an effect if no or the Apache connector provider is set.
              Only has an effect when set in the REST Client Editor, cannot be changed during execution.""")
              .defaultValue(5);
      // Caps how many entity bytes are logged; 8192 bytes is 8 KiB.
      var logEntitySize = Prop.integer("jersey.config.client.logging.entity.maxSize")
              .description("Bytes to record of the outgoing and incoming entity")
              .defaultValue(8192);
      return List.of(read, connect, pool, logEntitySize);
    }

    @SuppressWarnings("deprecation")
    private List<Prop> client()
    {
      // getAllFields also returns inherited and non-public fields. Only String-typed ones are
      // kept, and each one's static value becomes a key with no description or default. The
      // connector-provider entry is then appended with a description, the Apache connector class
      // as default and an example alternative.
      return Stream.concat(Arrays.stream(FieldUtils.getAllFields(ClientProperties.class))
              .filter(field -> field.getType().equals(String.class))
              .map(field -> {
                var name = getFieldValue(field);
                return Prop.string(name);
              }),
              Stream.of(
                      Prop.string("jersey.config.client.connector.provider")
                      .description("""
                      The fully-qualified class name for the connector provider to use. Ivy uses the ApacheConnectorProvider.
                      Implementations of `org.glassfish.jersey.client.spi.ConnectorProvider` are valid.
                      Only has an effect when set in the REST Client Editor, cannot be changed during execution.""")
                      .defaultValue(ApacheConnectorProvider.class.getName())
                      .examples(List.of("org.glassfish.jersey.client.HttpUrlConnectorProvider"))))
              .toList();
    }

    /**
     * Reads the constant's static value; when access is refused, null is returned as the key.
     */
    private static String getFieldValue(Field field)
    {
      try
      {
        return (String)FieldUtils.readStaticField(field);
      }
      catch (IllegalAccessException ex)
      {
        return null;
      }
    }
  }

  /**
   * Jackson keys: one boolean per DeserializationFeature, SerializationFeature and MapperFeature
   * constant, each prefixed by its group, followed by three hand-written keys.
   */
  private static class JacksonFeatures implements PropertyContributor
  {
    @Override
    public List<Prop> contribute()
    {
      // The list is built in the order deserialization, serialization, mapper, extras; the
      // ArrayList copy allows the appends.
      List<PropertyContributor.Prop> all = new ArrayList<>(addDeserialization());
      all.addAll(addSerialization());
      all.addAll(addMapper());
      all.addAll(asorted());
      return all;
    }

    private List<Prop> asorted()
    {
      // addDeserialization also generates this key with the library default, true. Here it appears
      // again later in the list, with default false and a description.
      var failUnknown = Prop.bool("JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES")
              .description("""
                           Feature that determines whether encountering of unknown properties
                           (those that do not map to a property, and there is not "any setter" or handler that can handle it)
                           should result in a failure or not.""")
              .defaultValue(false);
      // A string, not a boolean. Its examples are the JsonInclude.Include constant names, such as
      // ALWAYS or NON_NULL.
      var inclusion = Prop.string("JSON.Serialization.PROPERTY_INCLUSION")
              .description("Defines which properties of a java object should be included in the resulting JSON")
              .examples(Arrays.stream(JsonInclude.Include.values()).map(Enum::name).toList());
      var time = Prop.bool("JSON.Module.JavaTime")
              .description("Enable serialization of JSR310/JavaTime objects.")
              .defaultValue(true);
      return List.of(failUnknown, inclusion, time);
    }

    private List<Prop> addMapper()
    {
      // Each constant becomes a boolean key "JSON.Mapper." plus its name, defaulting to the
      // library's own default. For example, MapperFeature.USE_ANNOTATIONS gives
      // JSON.Mapper.USE_ANNOTATIONS with default true.
      return Arrays.stream(MapperFeature.values())
              .map(ft -> Prop.bool("JSON.Mapper." + ft.name())
              .defaultValue(ft.enabledByDefault()))
              .toList();
    }

    private List<Prop> addDeserialization()
    {
      // Same pattern with the prefix JSON.Deserialization.; FAIL_ON_UNKNOWN_PROPERTIES yields a
      // key defaulting to true.
      return Arrays.stream(DeserializationFeature.values())
              .map(ft -> Prop.bool("JSON.Deserialization." + ft.name())
              .defaultValue(ft.enabledByDefault()))
              .toList();
    }

    private List<Prop> addSerialization()
    {
      return Arrays.stream(SerializationFeature.values())
              .map(ft -> Prop.bool("JSON.Serialization." + ft.name())
              .defaultValue(ft.enabledByDefault()))
              .toList();
    }
  }

  /**
   * Keys for authentication credentials, the SSL key alias and the sensitive-data flag.
   */
  private static class IvyFeatures implements PropertyContributor
  {
    @Override
    public List<Prop> contribute()
    {
      // auth() returns an unmodifiable List.of, so it is copied before the two further keys are
      // appended after the four auth keys.
      var all = new ArrayList<>(auth());
      var keyAlias = Prop.string("SSL.keyAlias")
              .description(
              """
              The keystore key alias to use if the SSL connection to the REST service is configured to use client authentication.
              This configuration can only be set in the REST Client configuration and cannot be configured in the REST Client call step.
              By default no keystore key alias is definied.""");
      all.add(keyAlias);
      var sensitive = Prop.bool("SensitiveData")
              .description("""
                            Wether the client is exchanging sensitive data (e.g. access tokens) or not.
                            If set to 'true', the content won't be logged in tracing.
                            """)
              .defaultValue(false);
      all.add(sensitive);
      return all;
    }

    /**
     * Plain string keys without defaults.
     */
    public List<Prop> auth()
    {
      return List.of(
              Prop.string("username").description("The username used for authentication by Basic, Digest or NTLM authentication."),
              Prop.string("password").description("The password used for authentication by Basic, Digest or NTLM authentication."),
              Prop.string("NTLM.workstation").description("The Workstation that is used for making the NTLM Request (optional). Used by the NtlmAuthenticationFeature."),
              Prop.string("NTLM.domain").description("The Active Directory Domain to authenticate against (optional). Used by the NtlmAuthenticationFeature."));
    }
  }
}
