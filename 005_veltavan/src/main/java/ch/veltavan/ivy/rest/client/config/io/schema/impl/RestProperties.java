/*
 * Builds the list of property definitions offered for a REST client's Properties map by
 * concatenating three nested contributors: Jersey client settings, Jackson feature switches and
 * Ivy-specific authentication, SSL and logging keys. Jersey names are read by reflection from the
 * String constants of ClientProperties. Jackson names are generated from every constant of five
 * feature enums, each defaulting to the constant's own enabled-by-default value. Each group then
 * adds hand-written entries with descriptions and defaults. The result order follows the
 * contributor order and the order of the addAll calls, and no duplicate names are removed.
 */
package ch.veltavan.ivy.rest.client.config.io.schema.impl;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.github.axonivy.json.schema.annotations.PropertyContributor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.glassfish.jersey.apache5.connector.Apache5ConnectorProvider;
import org.glassfish.jersey.client.ClientProperties;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.MapperFeature;
import tools.jackson.databind.SerializationFeature;
import tools.jackson.databind.cfg.DateTimeFeature;
import tools.jackson.databind.cfg.EnumFeature;

public class RestProperties implements PropertyContributor {

  @Override
  public List<Prop> contribute() {
    // The order here fixes the order of the flattened result: every Jersey entry, then every
    // Jackson entry, then every Ivy entry.
    var contribs = List.of(new JerseyFeatures(), new JacksonFeatures(), new IvyFeatures());
    return contribs.stream().flatMap(c -> c.contribute().stream()).toList();
  }

  private static class JerseyFeatures implements PropertyContributor {
    @Override
    public List<Prop> contribute() {
      // Reflected constants and the connector provider come first, then the hand-written timeout,
      // pool and logging entries; a name present in both lists appears twice.
      var all = new ArrayList<>(client());
      all.addAll(asorted());
      return all;
    }

    private List<Prop> asorted() {
      var read = Prop.integer("jersey.config.client.readTimeout")
          .description("Read timeout interval, in milliseconds.")
          .defaultValue(30_000);
      var connect = Prop.integer("jersey.config.client.connectTimeout")
          .description("Connect timeout interval, in milliseconds.")
          .defaultValue(30_000);
      var pool = Prop.integer("jersey.client.pool.maxConnections")
          .description("""
              Maximum number of connections to pool.
              Only has an effect if no or the Apache connector provider is set.
              Only has an effect when set in the REST Client Editor, cannot be changed during execution.""")
          .defaultValue(5);
      var logEntitySize = Prop.integer("jersey.config.client.logging.entity.maxSize")
          .description("Bytes to record of the outgoing and incoming entity")
          .defaultValue(8192);
      return List.of(read, connect, pool, logEntitySize);
    }

    private List<Prop> client() {
      // getAllFields also walks superclasses, and only String-typed fields pass the filter; each
      // yields a bare string property with no description or default.
      var client = Arrays.stream(FieldUtils.getAllFields(ClientProperties.class))
          .filter(field -> field.getType().equals(String.class))
          .map(field -> {
            // The constant's value, such as "jersey.config.client.readTimeout" for READ_TIMEOUT,
            // becomes the property name; if reading fails, null is passed on.
            var name = getFieldValue(field);
            return Prop.string(name);
          });
      // The default is Apache5ConnectorProvider's fully qualified class name, and the single
      // example is the HttpUrlConnectorProvider alternative.
      var provider = Prop.string("jersey.config.client.connector.provider")
          .description("""
              The fully-qualified class name for the connector provider to use. Ivy uses the Apache5ConnectorProvider.
              Implementations of `org.glassfish.jersey.client.spi.ConnectorProvider` are valid.
              Only has an effect when set in the REST Client Editor, cannot be changed during execution.""")
          .defaultValue(Apache5ConnectorProvider.class.getName())
          .examples(List.of("org.glassfish.jersey.client.HttpUrlConnectorProvider"));
      // The provider entry is appended after all reflected constants.
      return Stream.concat(client, Stream.of(provider)).toList();
    }

    private static String getFieldValue(Field field) {
      try {
        return (String) FieldUtils.readStaticField(field);
      } catch (IllegalAccessException ex) {
        // An IllegalAccessException is swallowed rather than rethrown.
        return null;
      }
    }

  }

  private static class JacksonFeatures implements PropertyContributor {
    @Override
    public List<Prop> contribute() {
      // Groups are appended in the order deserialization, serialization, mapper, date-time, enum,
      // then the hand-written entries.
      var all = new ArrayList<>(addDeserialization());
      all.addAll(addSerialization());
      all.addAll(addMapper());
      all.addAll(addDateTime());
      all.addAll(addEnum());
      all.addAll(asorted());
      return all;
    }

    private List<Prop> asorted() {
      // addDeserialization already emits this key with Jackson's own default, so the list holds it
      // twice, with this described false-default entry last.
      var failUnknown = Prop.bool("JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES")
          .description(
              """
                  Feature that determines whether encountering of unknown properties
                  (those that do not map to a property, and there is not "any setter" or handler that can handle it)
                  should result in a failure or not.""")
          .defaultValue(false);
      // The examples are the names of the JsonInclude.Include constants, such as NON_NULL or
      // NON_EMPTY; no default is set.
      var inclusion = Prop.string("JSON.Serialization.PROPERTY_INCLUSION")
          .description("Defines which properties of a java object should be included in the resulting JSON")
          .examples(Arrays.stream(JsonInclude.Include.values())
              .map(Enum::name)
              .toList());
      return List.of(failUnknown, inclusion);
    }

    private List<Prop> addMapper() {
      // The key is the prefix plus the enum constant name, e.g. MapperFeature.USE_ANNOTATIONS
      // becomes "JSON.Mapper.USE_ANNOTATIONS" with its enabledByDefault value as default.
      return Arrays.stream(MapperFeature.values())
              .map(ft -> Prop.bool("JSON.Mapper."+ft.name())
                      .defaultValue(ft.enabledByDefault()))
              .toList();
    }

    private List<Prop> addDeserialization() {
      // The same naming rule with the "JSON.Deserialization." prefix; for example,
      // FAIL_ON_UNKNOWN_PROPERTIES becomes "JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES".
      return Arrays.stream(DeserializationFeature.values())
          .map(ft -> Prop.bool("JSON.Deserialization."+ft.name()).defaultValue(ft.enabledByDefault()))
          .toList();
    }

    private List<Prop> addSerialization() {
      return Arrays.stream(SerializationFeature.values())
          .map(ft -> Prop.bool("JSON.Serialization."+ft.name()).defaultValue(ft.enabledByDefault()))
          .toList();
    }

    private List<Prop> addDateTime() {
      return Arrays.stream(DateTimeFeature.values())
          .map(ft -> Prop.bool("JSON.DateTime."+ft.name()).defaultValue(ft.enabledByDefault()))
          .toList();
    }

    private List<Prop> addEnum() {
      return Arrays.stream(EnumFeature.values())
              .map(ft -> Prop.bool("JSON.Enum."+ft.name()).defaultValue(ft.enabledByDefault()))
              .toList();
    }

  }

  private static class IvyFeatures implements PropertyContributor {
    @Override
    public List<Prop> contribute() {
      // The authentication keys come first, followed by the SSL key alias and the sensitive-data
      // flag.
      var all = new ArrayList<>(auth());
      // No default is set, which matches the description's statement that no alias is defined
      // unless configured.
      all.add(Prop.string("SSL.keyAlias")
              .description(
                """
                The keystore key alias to use if the SSL connection to the REST service is configured to use client \
                authentication.
                This configuration can only be set in the REST Client configuration and cannot be configured in the REST Client call step.
                By default no keystore key alias is definied.""")
      );
      var sensitive = Prop.bool("SensitiveData")
          .description(
          """
          Wether the client is exchanging sensitive data (e.g. access tokens) or not.
          If set to 'true', the content won't be logged in tracing.
          """)
          .defaultValue(false);
      all.add(sensitive);
      return all;
    }

    /**
     * All four entries are strings without defaults.
     */
    public List<Prop> auth() {
      return List.of(
          Prop.string("username").description(
              "The username used for authentication by Basic, Digest or NTLM authentication."),
          Prop.string("password").description(
              "The password used for authentication by Basic, Digest or NTLM authentication."),
          Prop.string("NTLM.workstation").description(
              "The Workstation that is used for making the NTLM Request (optional, deprecated). Used by the NtlmAuthenticationFeature."),
          Prop.string("NTLM.domain").description(
              "The Active Directory Domain to authenticate against (optional, deprecated). Used by the NtlmAuthenticationFeature.")
      );
    }

  }

}
