/*
 * Describes the translation service configuration for schema generation. It has a default instance
 * id and an Instances object whose fields come from the registered providers. Each provider class
 * gives one field, named by its id and typed by its schema class.
 */
package ch.veltavan.ivy.translation.service.schema.impl;

import ch.veltavan.ivy.translation.service.spi.TranslationServiceSpi;
import ch.veltavan.ivy.translation.service.spi.impl.TranslationServiceSpiRegistry;

import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.TypesAsFields;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Configuration schema of machine translations
 */
@JsonPropertyOrder("DefaultInstance")
public class TranslationServicesSchema {

  @JsonPropertyDescription("The translation service used by default. For example, to provide translation suggestions in the CMS Editor.")
  @Examples("DeepL")
  public String DefaultInstance;

  public Instances Instances;

  /**
   * Instances declares no fields of its own; TypesAsFields supplies them through
   * TranslationServiceTypes.
   */
  @TypesAsFields(TranslationServiceTypes.class)
  public static class Instances {}

  public static class TranslationServiceTypes implements TypesAsFields.FieldRegistry {

    @Override
    public Set<Class<?>> types() {
      // Classes are collected into a set, so several registered providers of one class give a
      // single field.
      return TranslationServiceSpiRegistry.all().stream().map(Object::getClass).collect(Collectors.toSet());
    }

    @Override
    public String fieldName(Class<?> type) {
      try {
        // Each provider class needs a no-argument constructor; any failure to create one is
        // rethrown as an unchecked exception.
        var spi = (TranslationServiceSpi) type.getDeclaredConstructor().newInstance();
        return spi.id();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }

    @Override
    public Class<?> valueType(Class<?> impl) {
      try {
        var spi = (TranslationServiceSpi) impl.getDeclaredConstructor().newInstance();
        return spi.schema();
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }

  }

}
