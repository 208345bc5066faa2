/*
 * Extends Jackson's class-name type ids by wrapping each id as Class<name> when writing and
 * stripping that wrapper again when reading. The static helpers are also used by the search JSON
 * visitors to detect and read the wrapped types. create() builds the default-typing builder whose
 * id resolver is this class, so mappers that install it write these wrapped ids into the "@class"
 * property.
 */
package ch.veltavan.ivy.business.data.store.serializer.restricted.jackson;

import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * In addition to the default {@link ClassNameIdResolver}, the type id
 * is wrapped as <code>Class&lt;type&gt;</code>.
 */
public class IvyTypeIdResolver extends ClassNameIdResolver
{
  private static final String TYPE_PREFIX = "Class<";
  private static final String TYPE_SUFFIX = ">";

  public IvyTypeIdResolver(JavaType baseType, TypeFactory typeFactory, PolymorphicTypeValidator ptv)
  {
    super(baseType, typeFactory, ptv);
  }

  @Override
  protected String _idFrom(Object value, Class<?> cls, TypeFactory typeFactory)
  {
    // For example, the id java.lang.String is written as Class<java.lang.String>.
    String typeId = super._idFrom(value, cls, typeFactory);
    return wrapType(typeId);
  }

  @Override
  protected JavaType _typeFromId(String wrappedId, DatabindContext context) throws IOException
  {
    // The id is unwrapped before the base class resolves it, so ids written by _idFrom round-trip.
    String id = unwrapType(wrappedId);
    return super._typeFromId(id, context);
  }

  public static String wrapType(String typeId)
  {
    return new StringBuilder().append(TYPE_PREFIX).append(typeId).append(TYPE_SUFFIX).toString();
  }

  public static String unwrapType(String wrappedId)
  {
    // Takes the text between the first "Class<" and the next ">" after it. The result is null when
    // either marker is missing and empty for "Class<>", which callers treat as blank.
    return StringUtils.substringBetween(wrappedId, TYPE_PREFIX, TYPE_SUFFIX);
  }

  public static TypeResolverBuilder<?> create()
  {
    TypeResolverBuilder<?> typer = new IvyTypeResolverBuilder();
    typer = typer.init(JsonTypeInfo.Id.CLASS, null); // delegate type-id resolution to IvyTypeIdResolver
    typer = typer.inclusion(JsonTypeInfo.As.PROPERTY); // "@class": { wrapped type }
    return typer;
  }

  /**
   * Applies default typing to Object and non-concrete types, uses a validator that accepts any
   * subtype, and resolves ids with IvyTypeIdResolver.
   */
  public static class IvyTypeResolverBuilder extends ObjectMapper.DefaultTypeResolverBuilder
  {
    private IvyTypeResolverBuilder()
    {
      super(ObjectMapper.DefaultTyping.OBJECT_AND_NON_CONCRETE, LaissezFaireSubTypeValidator.instance);
    }

    protected TypeIdResolver idResolver(MapperConfig<?> config, JavaType baseType,
            PolymorphicTypeValidator subtypeValidator,
            Collection<NamedType> subtypes, boolean forSer, boolean forDeser)
    {
      // The subtypes and direction flags are ignored; one resolver serves both serialization and
      // deserialization.
      return new IvyTypeIdResolver(baseType, config.getTypeFactory(), subtypeValidator);
    }
  }
}
