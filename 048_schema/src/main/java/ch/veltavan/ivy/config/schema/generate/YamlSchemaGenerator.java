/*
 * Scans the classpath for schema contributors, keeps those whose main file matches the given yaml,
 * and runs one shared victools generator over each contributor's schema type. config wires custom
 * annotations into that generator: field hooks for remote refs, custom types, defaults, examples
 * and password format, and type hooks for custom definitions, subtypes, extra properties and
 * if/then conditions. The hooks write straight into the JSON nodes the generator builds, and
 * resolve fills placeholders in references from the map filled by property. Set properties before
 * consuming the stream from contribs, since references are resolved lazily during generation.
 */
package ch.veltavan.ivy.config.schema.generate;

import ch.veltavan.ivy.config.schema.yaml.Password;
import ch.veltavan.ivy.config.schema.yaml.SchemaContributor;
import ch.veltavan.ivy.config.schema.yaml.YamlFile;

import com.fasterxml.classmate.ResolvedType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.victools.jsonschema.generator.CustomDefinition;
import com.github.victools.jsonschema.generator.CustomPropertyDefinition;
import com.github.victools.jsonschema.generator.FieldScope;
import com.github.victools.jsonschema.generator.Option;
import com.github.victools.jsonschema.generator.OptionPreset;
import com.github.victools.jsonschema.generator.SchemaGenerationContext;
import com.github.victools.jsonschema.generator.SchemaGenerator;
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder;
import com.github.victools.jsonschema.generator.SchemaVersion;
import com.github.victools.jsonschema.generator.TypeScope;
import com.github.victools.jsonschema.module.jackson.JacksonModule;
import com.github.victools.jsonschema.module.jackson.JacksonOption;

import io.github.axonivy.json.schema.annotations.AdditionalProperties;
import io.github.axonivy.json.schema.annotations.Condition;
import io.github.axonivy.json.schema.annotations.CustomType;
import io.github.axonivy.json.schema.annotations.Examples;
import io.github.axonivy.json.schema.annotations.Implementations;
import io.github.axonivy.json.schema.annotations.PropertiesProvider;
import io.github.axonivy.json.schema.annotations.PropertyContributor;
import io.github.axonivy.json.schema.annotations.RemoteRef;
import io.github.axonivy.json.schema.annotations.TypesAsFields;
import io.github.classgraph.ClassGraph;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Generates the JSON schemas of a YAML configuration file from the {@link SchemaContributor}s on
 * the classpath: one schema for the file itself and one for each of its sub schemas. Placeholders
 * like ${config.version} in references are replaced by the values given with
 * {@link #property(String, String)}.
 */
public class YamlSchemaGenerator {

  /**
   * Main file that contributors must share to be included.
   */
  private final YamlFile yaml;
  /**
   * Placeholder values, kept in insertion order because resolve applies them in that order; a
   * repeated key replaces the earlier value.
   */
  private final Map<String, String> properties = new LinkedHashMap<>();

  public YamlSchemaGenerator(YamlFile yaml) {
    this.yaml = yaml;
  }

  public YamlSchemaGenerator property(String key, String value) {
    properties.put(key, value);
    return this;
  }

  /**
   * @return the generated schema of each contributor of the yaml file, in the order the classpath scan finds them
   */
  public Stream<Contribution> contribs() {
    // A single generator, and so one config, serves all contributions, but each schema is only
    // generated when the stream reaches it.
    var generator = new SchemaGenerator(config().build());
    return contributors().stream()
      .filter(c -> yaml.mainFile().equals(c.yaml().mainFile()))
      .map(c -> new Contribution(c.yaml(), generator.generateSchema(c.schema())));
  }

  /** a generated schema and the yaml (sub schema) file it describes */
  public record Contribution(YamlFile yaml, JsonNode schema) {}

  private static List<SchemaContributor> contributors() {
    // toList runs inside the try so every class is loaded and instantiated before the scan result
    // is closed.
    try (var scan = new ClassGraph().enableClassInfo().acceptPackages("ch.veltavan").scan()) {
      return scan.getClassesImplementing(SchemaContributor.class).stream()
        .filter(info -> !info.isAbstract() && !info.isInterface())
        .map(info -> (SchemaContributor) newInstance(info.loadClass()))
        .toList();
    }
  }

  private static Object newInstance(Class<?> type) {
    try {
      // Each contributor, registry or property contributor needs a no-argument constructor; any
      // reflective failure becomes an IllegalStateException naming the class.
      return type.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException ex) {
      throw new IllegalStateException("Failed to create " + type.getName(), ex);
    }
  }

  private SchemaGeneratorConfigBuilder config() {
    // Draft 2020-12 with forbidden additional properties by default, map values as
    // additionalProperties and a definition for every object; the Jackson module keeps
    // @JsonProperty order and uses @JsonValue for enum values.
    var builder = new SchemaGeneratorConfigBuilder(SchemaVersion.DRAFT_2020_12, OptionPreset.PLAIN_JSON)
      .with(Option.FORBIDDEN_ADDITIONAL_PROPERTIES_BY_DEFAULT, Option.MAP_VALUES_AS_ADDITIONAL_PROPERTIES, Option.DEFINITIONS_FOR_ALL_OBJECTS)
      .with(new JacksonModule(JacksonOption.RESPECT_JSONPROPERTY_ORDER, JacksonOption.FLATTENED_ENUMS_FROM_JSONVALUE));
    var fields = builder.forFields();
    fields.withCustomDefinitionProvider(this::remoteRef);
    // Returning null keeps the declared field type; otherwise the field is described as the custom
    // type instead.
    fields.withTargetTypeOverridesResolver(field -> {
      var custom = customType(field);
      return custom == null ? null : List.of(field.getContext().resolve(custom.value()));
    });
    fields.withAdditionalPropertiesResolver(field -> additionalProperties(field.getAnnotationConsideringFieldAndGetter(AdditionalProperties.class)));
    fields.withDefaultResolver(field -> {
      var property = field.getAnnotationConsideringFieldAndGetter(JsonProperty.class);
      // Jackson's defaultValue is empty when unset, so only a non-empty text becomes the schema
      // default.
      return property == null || property.defaultValue().isEmpty() ? null : property.defaultValue();
    });
    fields.withInstanceAttributeOverride((node, field, context) -> {
      // Fake item scopes stand for the elements of a container field; skipping them keeps examples
      // and the password format on the property itself.
      if (field.isFakeContainerItemScope()) {
        return;
      }
      var examples = field.getAnnotationConsideringFieldAndGetter(Examples.class);
      if (examples != null) {
        var array = node.putArray("examples");
        for (var example : examples.value()) {
          array.add(example);
        }
      }
      if (field.getAnnotationConsideringFieldAndGetter(Password.class) != null) {
        node.put("format", "password");
      }
    });

    var types = builder.forTypesInGeneral();
    types.withAdditionalPropertiesResolver(scope -> additionalProperties(scope.getType().getErasedType().getAnnotation(AdditionalProperties.class)));
    types.withCustomDefinitionProvider((javaType, context) -> {
      var custom = javaType.getErasedType().getAnnotation(CustomType.class);
      // Skipping a custom type that names the annotated type itself avoids createDefinition
      // calling this provider again for the same type.
      if (custom == null || custom.value() == javaType.getErasedType()) {
        return null;
      }
      return new CustomDefinition(context.createDefinition(context.getTypeContext().resolve(custom.value())));
    });
    types.withSubtypeResolver((declaredType, context) -> {
      var implementations = declaredType.getErasedType().getAnnotation(Implementations.class);
      if (implementations == null) {
        return null;
      }
      // The annotation names a registry class, not the subtypes; it is instantiated to list them,
      // and each is resolved as a subtype of the declared type.
      Implementations.TypeReqistry registry = (Implementations.TypeReqistry) newInstance(implementations.value());
      return registry.types().stream()
        .map(type -> context.getTypeContext().resolveSubtype(declaredType, type))
        .toList();
    });
    types.withTypeAttributeOverride((node, scope, context) -> {
      // Order matters: properties are added before conditions, which go into allOf, so both land
      // in the same object schema node.
      var type = scope.getType().getErasedType();
      addKnownProperties(node, type);
      addTypesAsFields(node, type, context);
      addConditions(node, type);
    });
    return builder;
  }

  /**
   * Objects allow no properties beyond the declared ones unless annotated with
   * {@code @AdditionalProperties} (true): then any property is allowed.
   */
  private static Type additionalProperties(AdditionalProperties annotation) {
    // Null leaves the choice to the generator, which forbids additional properties by default;
    // Void.class forbids them explicitly.
    if (annotation == null) {
      return null;
    }
    return annotation.value() ? Object.class : Void.class;
  }

  private static CustomType customType(FieldScope field) {
    var custom = field.getAnnotationConsideringFieldAndGetter(CustomType.class);
    if (custom != null) {
      return custom;
    }
    // an annotation of the field may itself carry the custom type
    for (Annotation annotation : field.getRawMember().getAnnotations()) {
      // Meta-annotation lookup: a field annotated with an annotation that is itself marked
      // @CustomType takes that custom type.
      custom = annotation.annotationType().getAnnotation(CustomType.class);
      if (custom != null) {
        return custom;
      }
    }
    return null;
  }

  private CustomPropertyDefinition remoteRef(FieldScope field, SchemaGenerationContext context) {
    var ref = field.getAnnotationConsideringFieldAndGetter(RemoteRef.class);
    if (ref == null) {
      return null;
    }
    // The returned definition replaces the generated one, so a field with both values yields a
    // node holding the $ref and an object type whose values reference mapValueType.
    ObjectNode node = context.getGeneratorConfig().createObjectNode();
    if (!ref.value().isEmpty()) {
      node.put("$ref", resolve(ref.value()));
    }
    if (!ref.mapValueType().isEmpty()) {
      node.put("type", "object");
      node.putObject("additionalProperties").put("$ref", resolve(ref.mapValueType()));
    }
    return new CustomPropertyDefinition(node);
  }

  private void addKnownProperties(ObjectNode node, Class<?> type) {
    var provider = type.getAnnotation(PropertiesProvider.class);
    if (provider == null) {
      return;
    }
    var contributor = (PropertyContributor) newInstance(provider.value());
    var props = properties(node);
    for (var prop : contributor.contribute()) {
      // putObject replaces an existing node of that name, so a contributed property overrides a
      // declared property with the same name.
      var propNode = props.putObject(prop.name());
      propNode.put("type", prop.type());
      if (prop.description() != null) {
        propNode.put("description", prop.description());
      }
      if (prop.defaultValue() != null) {
        // putPOJO stores the default value as is, leaving its serialization to Jackson.
        propNode.putPOJO("default", prop.defaultValue());
      }
      if (!prop.examples().isEmpty()) {
        var examples = propNode.putArray("examples");
        prop.examples().forEach(examples::add);
      }
    }
  }

  private static void addTypesAsFields(ObjectNode node, Class<?> type, SchemaGenerationContext context) {
    var typesAsFields = type.getAnnotation(TypesAsFields.class);
    if (typesAsFields == null) {
      return;
    }
    // Each registry type becomes one property named by fieldName whose value references the
    // definition of its valueType; sorting by field name gives a stable property order in the
    // output.
    var registry = (TypesAsFields.FieldRegistry) newInstance(typesAsFields.value());
    var props = properties(node);
    registry.types().stream()
      .sorted(Comparator.comparing(registry::fieldName))
      .forEach(t -> props.set(registry.fieldName(t), context.createDefinitionReference(context.getTypeContext().resolve(registry.valueType(t)))));
  }

  /** each condition of a property adds an if/then pair to the allOf of the object schema */
  private void addConditions(ObjectNode node, Class<?> type) {
    // getFields returns only public fields, inherited ones included; static constants are not
    // properties and are skipped.
    for (Field field : type.getFields()) {
      if (Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      // getAnnotationsByType also finds repeated @Condition annotations, so one field can add
      // several if/then rules.
      for (var condition : field.getAnnotationsByType(Condition.class)) {
        ObjectNode rule = allOf(node).addObject();
        rule.putObject("if")
          .putObject("properties")
          .putObject(propertyName(field))
          .put("const", condition.ifConst());
        rule.putObject("then")
          .putObject("properties")
          .putObject(condition.thenProperty())
          .put("$ref", resolve(condition.thenRef()));
      }
    }
  }

  private static String propertyName(Field field) {
    var property = field.getAnnotation(JsonProperty.class);
    // An empty @JsonProperty value means Jackson uses the Java field name, which is matched here.
    if (property != null && !property.value().isEmpty()) {
      return property.value();
    }
    return field.getName();
  }

  private static ObjectNode properties(ObjectNode node) {
    // Reuses the properties node the generator already built, so extra properties join the
    // declared ones; a missing or non-object value is replaced by a new object.
    return node.get("properties") instanceof ObjectNode props ? props : node.putObject("properties");
  }

  private static ArrayNode allOf(ObjectNode node) {
    // Appends to an existing allOf array so rules from several conditions accumulate instead of
    // overwriting each other.
    return node.get("allOf") instanceof ArrayNode all ? all : node.putArray("allOf");
  }

  /** replaces each ${key} by the value given for it */
  private String resolve(String text) {
    var resolved = text;
    for (var property : properties.entrySet()) {
      // Keys are applied in insertion order and unknown placeholders stay as written; with
      // config.version set to 12, "base/${config.version}/x.json" becomes "base/12/x.json".
      resolved = resolved.replace("${" + property.getKey() + "}", property.getValue());
    }
    return resolved;
  }
}
