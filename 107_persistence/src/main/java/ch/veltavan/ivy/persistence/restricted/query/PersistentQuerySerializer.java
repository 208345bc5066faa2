/*
 * Converts PersistentQuery objects to pretty-printed JSON and back through one lazily built
 * Jackson ObjectMapper. The mapper sees only fields and writes a type id under the property
 * "operation" for values declared as Object or as non-concrete types. A two-way table swaps some
 * class names for short ids, so the same ids resolve back to classes on reading. A module writes
 * string, numeric and null constants as bare JSON scalars with no id, and the Term deserializer
 * rebuilds them from the token kind. Type ids read back must pass a validator that allows subtypes
 * of five base types.
 */
package ch.veltavan.ivy.persistence.restricted.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.db.sql.NULL;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.DateTimeConstant;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.StringConstant;
import ch.veltavan.logicalexpression.Term;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonTokenId;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Serializes any {@link PersistentQuery} to and from JSON.
 */
public class PersistentQuerySerializer
{
  /** Lazily created mapper with the term module and custom type handling. */
  private static ObjectMapper objectMapper;

  /**
   * Bundles the constant serializers and the Term deserializer, so registering one module on the
   * mapper installs them all together.
   */
  public static class IvyTermModule extends SimpleModule {

    /**
     * Only the type-aware path is implemented; plain deserialize throws, so this deserializer must
     * be reached through the default typing set up in getObjectMapper.
     */
    public static class IvyTermDeserializer extends StdScalarDeserializer<Term> {
      protected IvyTermDeserializer() {
        super(Term.class);
      }

      @Override
      public Term getNullValue(DeserializationContext ctxt) throws JsonMappingException {
        // A JSON null read where a Term is expected becomes the NULL singleton, not Java null.
        return NULL.getSingleton();
      }

      @Override
      public Object deserializeWithType(JsonParser parser, DeserializationContext context,
              TypeDeserializer typeDeserializer) throws IOException {
        // The serializers below write these constants without a type id, so the token kind alone
        // chooses the constant: a string gives StringConstant, any number gives NumericConstant,
        // and null gives the NULL singleton.
        switch (parser.currentTokenId()) {
          case JsonTokenId.ID_STRING:
            String stringValue = parser.readValueAs(String.class);
            return new StringConstant(stringValue);
          case JsonTokenId.ID_NUMBER_INT:
          case JsonTokenId.ID_NUMBER_FLOAT:
            return readNumeric(parser);
          case JsonTokenId.ID_NULL:
            return NULL.getSingleton();
          // A non-object value that carries a type id arrives as an array of id and value, as a
          // DateTimeConstant does through DateSerializer.serializeWithType. Reading it as Object
          // lets default typing resolve the id, and a resulting Date is wrapped again; any other
          // result is returned unchanged.
          case JsonTokenId.ID_START_ARRAY:
            Object object = parser.readValueAs(Object.class);
            if (object instanceof Date dateValue) {
              return new DateTimeConstant(dateValue);
            }
            return object;
          // Objects hold their id in the "operation" property, so reading them as Object lets the
          // type id resolver choose the class.
          case JsonTokenId.ID_START_OBJECT:
            return parser.readValueAs(Object.class);
        }
        return super.deserializeWithType(parser, context, typeDeserializer);
      }

      /**
       * The parser picks the Number subtype from the JSON text, for example 42 gives an Integer
       * and 1.5 a Double. NumericConstant keeps that subtype, and the numeric serializer later
       * switches on it.
       */
      private NumericConstant readNumeric(JsonParser parser) throws IOException {
        Number numberValue = parser.getNumberValue();
        if (numberValue instanceof Double doubleValue && (doubleValue.isInfinite() || doubleValue.isNaN())) {
          // an infinite or NaN double is re-read as a decimal value
          numberValue = parser.getDecimalValue();
        }
        return new NumericConstant(numberValue);
      }

      @Override
      public Term deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Reached only if a Term is read without a type deserializer, which the default typing set
        // on the mapper is relied on to supply.
        throw new IllegalStateException("This method should not be called");
      }
    }

    /**
     * Writes the text as a bare JSON string; serializeWithType ignores the type serializer, so no
     * id is written and the Term deserializer reads every string back as a StringConstant.
     */
    public static class IvyStringConstantSerializer extends StdSerializer<StringConstant> {
      protected IvyStringConstantSerializer() {
        super(StringConstant.class);
      }

      @Override
      public void serializeWithType(StringConstant value, JsonGenerator gen, SerializerProvider serializers,
              TypeSerializer typeSer) throws IOException {
        this.serialize(value, gen, serializers);
      }

      @Override
      public void serialize(StringConstant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(value.getValue());
      }
    }

    public static class IvyNumericConstantSerializer extends StdSerializer<NumericConstant> {
      protected IvyNumericConstantSerializer() {
        super(NumericConstant.class);
      }

      @Override
      public void serializeWithType(NumericConstant value, JsonGenerator gen, SerializerProvider serializers,
              TypeSerializer typeSer) throws IOException {
        this.serialize(value, gen, serializers);
      }

      @Override
      public void serialize(NumericConstant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Each boxed type goes to its matching writeNumber overload, which keeps integral and
        // decimal forms apart in the JSON text; any other Number subtype throws. The exact subtype
        // is not kept: a Long 7 is written as 7 and read back as an Integer.
        Object number = value.getValue();
        if (number instanceof Long) {
          gen.writeNumber(((Long) number).longValue());
        } else if (number instanceof Integer) {
          gen.writeNumber(((Integer) number).intValue());
        } else if (number instanceof Double) {
          gen.writeNumber(((Double) number).doubleValue());
        } else if (number instanceof Float) {
          gen.writeNumber(((Float) number).floatValue());
        } else if (number instanceof Short) {
          gen.writeNumber(((Short) number).shortValue());
        } else if (number instanceof Byte) {
          gen.writeNumber(((Byte) number).byteValue());
        } else if (number instanceof BigInteger) {
          gen.writeNumber((BigInteger) number);
        } else if (number instanceof BigDecimal) {
          gen.writeNumber((BigDecimal) number);
        } else {
          throw new IllegalStateException();
        }
      }
    }

    public static class IvyNullSerializer extends StdSerializer<NULL> {
      protected IvyNullSerializer() {
        super(NULL.class);
      }

      @Override
      public void serializeWithType(NULL value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer)
              throws IOException {
        // Null is written the same way with or without typing, so the null branch of the Term
        // deserializer yields the singleton again.
        gen.writeNull();
      }

      @Override
      public void serialize(NULL value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNull();
      }
    }

    public static class IvyDateTimeConstantSerializer extends StdSerializer<DateTimeConstant> {
      protected IvyDateTimeConstantSerializer() {
        super(DateTimeConstant.class);
      }

      @Override
      public void serializeWithType(DateTimeConstant value, JsonGenerator gen, SerializerProvider serializers,
              TypeSerializer typeSer) throws IOException {
        // Unlike the other constants, this passes the type serializer on, so the Date gets the
        // type id that the array branch of the Term deserializer needs to rebuild a
        // DateTimeConstant. The cast needs getValue to return a Date.
        DateSerializer.instance.serializeWithType((Date)value.getValue(), gen, serializers, typeSer);
      }

      @Override
      public void serialize(DateTimeConstant value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        DateSerializer.instance.serialize((Date)value.getValue(), gen, provider);
      }
    }

    public IvyTermModule() {
      this.addSerializer(StringConstant.class, new IvyStringConstantSerializer());
      this.addSerializer(NumericConstant.class, new IvyNumericConstantSerializer());
      this.addSerializer(DateTimeConstant.class, new IvyDateTimeConstantSerializer());
      this.addSerializer(NULL.class, new IvyNullSerializer());
      this.addDeserializer(Term.class, new IvyTermDeserializer());
      // Dates whose type id resolves to java.util.Date are read with the standard Jackson Date
      // deserializer.
      this.addDeserializer(Date.class, DateDeserializers.DateDeserializer.instance);
    }

    public static class IvyTermKeyDeserializer extends KeyDeserializer {
      @Override
      public Object deserializeKey(String key, DeserializationContext ctxt)
              throws IOException, JsonProcessingException {
        // Each JSON map key becomes a StringConstant holding the key text unchanged.
        return new StringConstant(key);
      }
    }
  }

  /**
   * Returns a persistent query from json representation.
   *
   * @param json a json string, as resulting from method {@link #asJson(PersistentQuery)}
   *
   * @return the recreated persistent query
   */
  public static PersistentQuery fromJson(String json)
  {
    try
    {
      // Parse, mapping and type id failures surface as IllegalArgumentException carrying the
      // cause.
      return getObjectMapper().readValue(json, PersistentQuery.class);
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }

  /**
   * Returns the json representation of a persistent query.
   *
   * @return pretty printed JSON representation
   */
  public static String asJson(PersistentQuery query)
  {
    try
    {
      // Output is indented by the default pretty printer; fromJson accepts it as well as compact
      // JSON.
      return getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(query);
    }
    catch (JsonProcessingException ex)
    {
      // Writing only fails on values the mapper cannot handle, for example a NumericConstant
      // holding an unsupported Number subtype, so this is rethrown unchecked.
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Builds the mapper on the first call and caches it in the static field; later calls return the
   * cached instance without touching its settings.
   */
  private static ObjectMapper getObjectMapper()
  {
    if (objectMapper == null)
    {
      ObjectMapper mapper = new ObjectMapper();
      mapper.registerModule(new IvyTermModule());

      // if there are no attributes, then don't fail, but create empty objects
      mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
      
      // only fields are auto-detected, methods, creators and other types are not.
      mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
      // The order matters: every accessor is hidden first, then fields of any visibility are shown
      // again, so private fields serialize without getters. Swapping the two lines would hide the
      // fields.
      mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

      mapper.setDefaultTyping(createTypeResolverBuilder());
      // Stored only after every setting above is applied, so the block runs again only while the
      // field is still null.
      objectMapper = mapper;
    }
    return objectMapper;
  }

  @SuppressWarnings("deprecation")
  private static TypeResolverBuilder<?> createTypeResolverBuilder()
  {
    @SuppressWarnings("serial")
    TypeResolverBuilder<?> typer = new IvyTypeResolverBuilder();
    // Id.CLASS sets the id style, and the null resolver leaves id strings to the resolver returned
    // by idResolver, which swaps in short names where the table has them.
    typer = typer.init(JsonTypeInfo.Id.CLASS, null);
    typer = typer.inclusion(JsonTypeInfo.As.PROPERTY);
    // Each typed JSON object holds its id under this name, for example "operation" : "And" for an
    // And.
    typer = typer.typeProperty("operation");
    return typer;
  }

  /**
   * Applies typing to properties declared as Object or as non-concrete types. The constructor is
   * private, so createTypeResolverBuilder is the only place that makes one.
   */
  public static class IvyTypeResolverBuilder extends ObjectMapper.DefaultTypeResolverBuilder
  {
    private IvyTypeResolverBuilder()
    {
      // only the types that asJson writes ids for may be read back
      super(ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, BasicPolymorphicTypeValidator.builder()
              .allowIfSubType(BooleanExpression.class)
              .allowIfSubType(Term.class)
              .allowIfSubType(Collection.class)
              .allowIfSubType(Date.class)
              .allowIfSubType(Number.class)
              .build());
    }

    @Override
    protected TypeIdResolver idResolver(MapperConfig<?> config, JavaType baseType,
            PolymorphicTypeValidator subtypeValidator, Collection<NamedType> subtypes, boolean forSer,
            boolean forDeser)
    {
      // The subtypes collection is ignored, so every resolver works from the same fixed table and
      // the given validator.
      return new IvyTypeIdResolver(baseType, config.getTypeFactory(), subtypeValidator);
    }

    private static class IvyTypeIdResolver extends TypeIdResolverBase
    {
      private final PolymorphicTypeValidator subtypeValidator;

      public IvyTypeIdResolver(JavaType baseType, TypeFactory typeFactory, PolymorphicTypeValidator subtypeValidator)
      {
        super(baseType, typeFactory);
        this.subtypeValidator = subtypeValidator;
      }

      @Override
      public String idFromValue(Object value) {
          // Uses the runtime class, so a concrete subclass gets its own id, not that of its
          // declared type.
          return idFromValueAndType(value, value.getClass());
      }

      @Override
      public String idFromValueAndType(Object value, Class<?> suggestedType)
      {
        // For example And maps to "And", while a class with no entry, such as java.util.Date,
        // keeps its full class name as the id.
        String className = suggestedType.getName();
        String typeName = OPERATION_TYPES.get(className);
        if (typeName == null)
        {
          return className;
        }
        return typeName;
      }

      /**
       * A bidirectional map, so one table yields the short id when writing and the class name when
       * reading. Short ids must stay unique, because putting an existing value again replaces its
       * earlier entry.
       */
      private static final BidiMap<String,String> OPERATION_TYPES = new DualHashBidiMap<>();
      static {
        OPERATION_TYPES.put(Or.class.getName(), "Or");
        OPERATION_TYPES.put(And.class.getName(), "And");
        OPERATION_TYPES.put(BinaryRelation.class.getName(), "BinaryRelation");
        OPERATION_TYPES.put(ColumnName.class.getName(), "DBColumn");
        // filter types registered by class name
        OPERATION_TYPES.put("ch.veltavan.ivy.workflow.restricted.query.filter.TaskFilterFactorySerializable$CanWorkOnFilter", "CanWorkOnFilter");
        OPERATION_TYPES.put("ch.veltavan.ivy.workflow.restricted.query.filter.TaskFilterFactorySerializable$HasWorkedOnFilter", "HasWorkedOnFilter");
        OPERATION_TYPES.put("ch.veltavan.ivy.workflow.restricted.query.filter.TaskFilterFactorySerializable$IsMemberInvolvedTaskFilter", "IsMemberInvolvedTaskFilter");
        OPERATION_TYPES.put("ch.veltavan.ivy.workflow.restricted.query.filter.CaseFilterFactorySerializable$MemberStartedFilter", "MemberStartedFilter");
        OPERATION_TYPES.put("ch.veltavan.ivy.workflow.restricted.query.filter.CaseFilterFactorySerializable$IsMemberInvolvedCaseFilter", "IsMemberInvolvedCaseFilter");
      }

      @Override
      public JavaType typeFromId(DatabindContext context, String id) {
        // Reverse lookup, for example "DBColumn" gives ColumnName's class name; an id with no
        // entry is taken as a class name as it stands.
        String key = OPERATION_TYPES.getKey(id);
        if (key != null)
        {
          id = key;
        }
        TypeFactory typeFactory = context.getTypeFactory();
        try
        {
          // findClass throws ClassNotFoundException for unknown names, and
          // constructSpecializedType fails when the class is not a subtype of the base type; that
          // failure lands in the generic catch below.
          Class<?> cls = typeFactory.findClass(id);
          JavaType type = typeFactory.constructSpecializedType(_baseType, cls);
          // An existing class is still rejected unless it is a subtype of BooleanExpression, Term,
          // Collection, Date or Number.
          if (subtypeValidator.validateSubType(context.getConfig(), _baseType, type) != PolymorphicTypeValidator.Validity.ALLOWED)
          {
            // This exception is caught by the generic catch below and rethrown with the id in its
            // message.
            throw new IllegalArgumentException("type not allowed");
          }
          return type;
        }
        catch (ClassNotFoundException e)
        {
          throw new IllegalArgumentException("Invalid type id '" + id
                  + "' (for id type 'Id.class'): no such class found");
        }
        catch (Exception e)
        {
          throw new IllegalArgumentException("Invalid type id '" + id
                  + "' (for id type 'Id.class'): " + e.getMessage(), e);
        }
      }

      @Override
      public JsonTypeInfo.Id getMechanism()
      {
        return null;
      }
    }
  }

}
