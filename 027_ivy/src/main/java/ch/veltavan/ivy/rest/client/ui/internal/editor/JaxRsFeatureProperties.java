/*
 * Builds a catalogue of REST client property names, each mapped to a lazily built HTML help text.
 * The constructor fills it from the string constants of Jersey's ClientProperties, the Jackson
 * deserialization, serialization and mapper feature enums, and fixed texts for client-specific
 * keys. Most texts come from a DocReader that reads Javadoc. getNames lists the keys in
 * registration order. getJavadoc builds each text on first request and caches it.
 */
package ch.veltavan.ivy.rest.client.ui.internal.editor;

import ch.veltavan.ivy.rest.client.RestClientFactoryConstants;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.glassfish.jersey.client.ClientProperties;

public class JaxRsFeatureProperties {

  /**
   * Jersey constants whose stated default timeout is rewritten to the client's own default in
   * adjustPropertyDescription.
   */
  private static final List<String> TIMEOUT_JERSEY_DOC_FIELDS =
      List.of("READ_TIMEOUT", "CONNECT_TIMEOUT");

  /**
   * LinkedHashMap keeps registration order for getNames; putting a key again replaces its supplier
   * but keeps its first position.
   */
  public Map<String, Supplier<String>> properties = new LinkedHashMap<>();

  private final DocReader jdtDoc;

  /**
   * Holds built help texts so each supplier, which may read Javadoc, runs at most once per
   * property.
   */
  public Map<String, String> cachedJDoc = new HashMap<>();

  /** loads from javadoc */
  public JaxRsFeatureProperties(DocReader docReader) {
    this.jdtDoc = docReader;
    // Fixed texts are added after the generated ones, so they win whenever a key is the same.
    handleJerseyProperties();
    jsonProperties();
    properties.put("SSL.keyAlias", () -> //
    "The keystore key alias to use if the SSL connection to "
        + "the REST service is configured to use client "
        + "authentication. This configuration can only be "
        + "set in the REST Client configuration and cannot "
        + "be configured in the REST Client call step.<p>"
        + "As default no keystore key alias is definied.</p>");
    properties.put("jersey.client.connectorProvider", () -> //
    "The fully-qualified class name for the connector provider to use. Ivy uses "
        + "the ApacheConnectorProvider. "
        + "<p>Alternatively you can use the "
        + "<code>org.glassfish.jersey.client.HttpUrlConnectorProvider</code> or "
        + "any other class that implements the "
        + "<code>org.glassfish.jersey.client.spi.ConnectorProvider</code> "
        + "interface.</p>"
        + "<p>Only has an effect when set in the REST Client Editor, cannot "
        + "be changed during execution.</p>");
    properties.put("username", () -> //
    "The username used for authentication by Basic, Digest or NTLM "
        + "authentication.");
    properties.put("password", () -> //
    "The password used for authentication by Basic, Digest or NTLM "
        + "authentication.");
    properties.put("NTLM.workstation", () -> //
    "The Workstation that is used for making the NTLM Request (optional). "
        + "Used by the NtlmAuthenticationFeature.");
    properties.put("NTLM.domain", () -> //
    "The Active Directory Domain to authenticate against (optional). "
        + "Used by the NtlmAuthenticationFeature.");
    properties.put("jersey.client.pool.maxConnections", () -> //
    "Maximum number of connections to pool."
        + "<p>The default value is 5.</p>"
        + "<p>Only has an effect if no or the Apache connector provider is set "
        + "(jersey.client.connectorProvider).</p>"
        + "<p>Only has an effect when set in the REST Client Editor, cannot "
        + "be changed during execution.</p>");

    properties.put("SensitiveData", () -> //
    "Wether the client is exchanging sensitive data (e.g. access tokens) or not. "
        + "If set to 'true', the content won't be logged in tracing."
        + "Default: false");
  }

  private void handleJerseyProperties() {
    for (Field clientField : FieldUtils.getAllFields(ClientProperties.class)) {
      if (clientField.getType() == String.class) {
        // The key is the constant's value, while the supplier later looks up Javadoc by the
        // field's name; only String-typed fields, including inherited ones, are used.
        properties.put(getFieldValue(clientField), () -> jerseyProp(clientField));
      }
    }
    properties.put("jersey.config.client.logging.entity.maxSize", () -> //
    "Bytes to record of the outgoing and incoming entity. "
        + "<br/>The default value is <b>8192</b>.<br/>The value must convertable "
        + "to an Integer.");
  }

  private String jerseyProp(Field field) {
    // The reader returns a Supplier, which is run at once here because this method already runs
    // inside the lazy supplier.
    String jDoc = jdtDoc.readClientPropertyJDoc(field).get();
    return adjustPropertyDescription(field.getName(), jDoc);
  }

  private String adjustPropertyDescription(String fieldName, String defaultDoc) {
    // For example, READ_TIMEOUT text containing "The default value is infinity (0)" becomes "The
    // default value is 30 seconds"; the match is case-sensitive and text without the phrase is
    // left unchanged.
    if (TIMEOUT_JERSEY_DOC_FIELDS.contains(fieldName)) {
      int ivyDefaultTimeoutInSeconds = 30;
      defaultDoc = Strings.CS.replace(
          defaultDoc, "The default value is infinity (0)",
          "The default value is " + ivyDefaultTimeoutInSeconds + " seconds");
    } else if ("REQUEST_ENTITY_PROCESSING".equals(fieldName)) {
      // Drops everything from "However, due to limitations" on; if that phrase is missing, the
      // whole text is kept.
      String shortenDoc =
          StringUtils.substringBefore(defaultDoc, "However, due to limitations");
      defaultDoc = Strings.CS.replace(
          shortenDoc, "Default value is <code>CHUNKED</code>",
          "Default value is <code>" + RestClientFactoryConstants.DEFAULT_PROCESSING
              + "</code>");
    }
    return defaultDoc;
  }

  private void jsonProperties() {
    for (DeserializationFeature feature : DeserializationFeature.values()) {
      addFeature(feature, "JSON.Deserialization.");
    }
    // Replaces the generated Javadoc entry for this Jackson feature with a text stating its
    // changed default.
    properties.put("JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES", () -> //
    "<p>Feature that determines whether encountering of unknown "
        + "properties (ones that do not map to a property, and there is "
        + "not \"any setter\" or handler that can handle it) should result in "
        + "a failure "
        + " or not.</p><p>Disabled by default since 9.2</p>");
    for (SerializationFeature feature : SerializationFeature.values()) {
      addFeature(feature, "JSON.Serialization.");
    }
    // A method reference rather than an enum loop, because this key documents all JsonInclude
    // values in one text.
    properties.put("JSON.Serialization.PROPERTY_INCLUSION", this::loadIncludeDoc);
    for (MapperFeature feature : MapperFeature.values()) {
      addFeature(feature, "JSON.Mapper.");
    }
    properties.put("JSON.Module.JavaTime", () -> //
    "Enable serialization of JSR310/JavaTime objects. "
        + "<p style='margin-bottom:20px'>Enabled by default.</p>"
        + jdtDoc.getJavadoc(JavaTimeModule.class));
  }

  private String loadIncludeDoc() {
    // For values A and B this gives "<ul><li>A</li><li>B</li></ul>"; an empty enum would give
    // "<ul><li></li></ul>".
    var vals = Arrays.stream(JsonInclude.Include.values())
        .map(JsonInclude.Include::name)
        .collect(Collectors.joining("</li><li>", "<ul><li>", "</li></ul>"));
    return "Defines which properties of a java object should be "
        + "included in the resulting JSON."
        + "<p>Valids values are: " + vals + "</p>" + docIncludeEnum();
  }

  private String docIncludeEnum() {
    return Arrays.stream(JsonInclude.Include.values())
        .map(etype -> "<h3>" + etype.name() + "</h3>"
            + jdtDoc.getJavadoc(etype.getClass(), etype.name()))
        .collect(Collectors.joining("<hr/>"));
  }

  /**
   * Keys take the form prefix plus constant name, for example "JSON.Mapper." followed by the
   * MapperFeature name.
   */
  private void addFeature(Enum<?> feature, String ivyPrefix) {
    properties.put(ivyPrefix + feature.name(),
        () -> jdtDoc.getJavadoc(feature.getClass(), feature.name()));
  }

  /**
   * The array is a fresh copy in registration order, so callers can change it without touching the
   * map.
   */
  public String[] getNames() {
    return properties.keySet().toArray(new String[0]);
  }

  /**
   * Unknown properties return an empty string and are not cached; known ones are built once and
   * served from cachedJDoc afterwards.
   */
  public String getJavadoc(String property) {
    if (!cachedJDoc.containsKey(property)) {
      Supplier<String> jdocSupplier = this.properties.get(property);
      if (jdocSupplier == null) {
        return "";
      }
      cachedJDoc.put(property, jdocSupplier.get());
    }
    return cachedJDoc.get(property);
  }

  /**
   * A null return on failure becomes the map key for that field.
   */
  private static String getFieldValue(Field field) {
    try {
      return (String) FieldUtils.readStaticField(field);
    } catch (IllegalAccessException ex) {
      return null;
    }
  }

  /**
   * Lets the catalogue read Javadoc without knowing where it comes from; each method returns HTML
   * text.
   */
  public static interface DocReader {
    String getJavadoc(Class<?> clazz, String fieldName);

    String getJavadoc(Class<?> clazz);

    Supplier<String> readClientPropertyJDoc(Field clientField);
  }

}
