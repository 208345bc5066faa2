/*
 * Resolves polymorphic type ids as class names, wrapped in a "Class<" and ">" marker. On output
 * the superclass id is wrapped, and on input the marker is stripped before the superclass resolves
 * the type. create() returns a builder that turns on default typing for Object and non-concrete
 * declared types, writes the id as a property, and installs this resolver with a validator that
 * admits any subtype.
 */
package ch.veltavan.ivy.scripting.objects.jackson;

import ch.veltavan.ivy.scripting.objects.jackson.standard.ClassNameIdResolver;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.DatabindContext;
import tools.jackson.databind.DefaultTyping;
import tools.jackson.databind.JavaType;
import tools.jackson.databind.jsontype.NamedType;
import tools.jackson.databind.jsontype.PolymorphicTypeValidator;
import tools.jackson.databind.jsontype.TypeIdResolver;
import tools.jackson.databind.jsontype.TypeResolverBuilder;
import tools.jackson.databind.jsontype.impl.DefaultTypeResolverBuilder;

public class IvyTypeIdResolver extends ClassNameIdResolver
{
  private static final String TYPE_PREFIX = "Class<";
  private static final String TYPE_SUFFIX = ">";
  
  public IvyTypeIdResolver(JavaType baseType, Collection<NamedType> subtypes, PolymorphicTypeValidator ptv)
  {
    super(baseType, subtypes, ptv);
  }

  @Override
  protected String _idFrom(DatabindContext ctxt, Object value, Class<?> cls)
  {
    // If the superclass yields an id such as "a.B", the id written is "Class<a.B>".
    String typeId = super._idFrom(ctxt, value, cls);
    return wrapType(typeId);
  }

  @Override
  protected JavaType _typeFromId(DatabindContext ctxt, String wrappedId) throws JacksonException
  {
    // An id lacking either marker unwraps to null, which is passed on to the superclass as is.
    String id = unwrapType(wrappedId);
    return super._typeFromId(ctxt, id);
  }

  public static String wrapType(String typeId)
  {
    return TYPE_PREFIX + typeId + TYPE_SUFFIX;
  }
  
  public static String unwrapType(String wrappedId)
  {
    // Returns null for a null input or when the prefix or a following suffix is missing.
    return StringUtils.substringBetween(wrappedId, TYPE_PREFIX, TYPE_SUFFIX);
  }

  public static TypeResolverBuilder<?> create()
  {
    // Each call builds a new builder with the fixed settings below.
    return new IvyTypeResolverBuilder();
  }
  
  private static class IvyTypeResolverBuilder extends DefaultTypeResolverBuilder
  {
    private IvyTypeResolverBuilder()
    {
      // OBJECT_AND_NON_CONCRETE adds type ids for values declared as Object or as abstract or
      // interface types, and As.PROPERTY puts the id inside the JSON object as a property.
      super
      (
        LaissezFaireSubTypeValidator.instance,
        DefaultTyping.OBJECT_AND_NON_CONCRETE,
        JsonTypeInfo.As.PROPERTY
      );
    }
    
    @Override 
    protected TypeIdResolver idResolver
    (
      DatabindContext ctxt,
      JavaType baseType,
      PolymorphicTypeValidator subtypeValidator,
      Collection<NamedType> subtypes,
      boolean forSer,
      boolean forDeser
    )
    {
      // The same resolver serves both directions, whatever forSer and forDeser are, so wrapping on
      // output always pairs with unwrapping on input.
      return new IvyTypeIdResolver(baseType, subtypes, subtypeValidator);
    }
  }

  /** Helper class that allows every subtype without any checks.
   * 
   */
  private static final class LaissezFaireSubTypeValidator extends PolymorphicTypeValidator.Base 
  {
      private static final long serialVersionUID = 1L;

      public static final LaissezFaireSubTypeValidator instance = new LaissezFaireSubTypeValidator();

      public Validity validateBaseType(DatabindContext ctxt, JavaType baseType)
      {
        // INDETERMINATE leaves the decision to the subtype checks below.
        return Validity.INDETERMINATE;
      }

      public Validity validateSubClassName(DatabindContext ctxt,
              JavaType baseType, String subClassName)
      {
        return Validity.ALLOWED;
      }

      public Validity validateSubType(DatabindContext ctxt,
              JavaType baseType, JavaType subType)
      {
        return Validity.ALLOWED;
      }
  };

}
