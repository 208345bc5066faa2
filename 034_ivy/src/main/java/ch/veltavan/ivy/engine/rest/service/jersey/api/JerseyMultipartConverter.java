/*
 * Sits in swagger's model converter chain and maps Jersey's multipart content-disposition and
 * body-part types to a binary schema. Every other type is passed on to the next converter.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.SimpleType;

import io.swagger.v3.core.converter.AnnotatedType;
import io.swagger.v3.core.converter.ModelConverter;
import io.swagger.v3.core.converter.ModelConverterContext;
import io.swagger.v3.oas.models.media.BinarySchema;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Iterator;
import java.util.Optional;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

/**
 * Jersey FormData missing standard resolvers
 */
public class JerseyMultipartConverter implements ModelConverter {

  @Override
  public Schema<?> resolve(AnnotatedType type, ModelConverterContext context,
          Iterator<ModelConverter> chain) {
    // Example: a resource parameter typed FormDataBodyPart resolves to a binary schema instead of
    // being introspected as a bean.
    if (isFormData(type)) {
      return new BinarySchema();
    }
    if (chain.hasNext()) {
      return chain.next().resolve(type, context, chain);
    }
    // The end of the chain with no match yields null, meaning no schema.
    return null;
  }

  /**
   * Only types already wrapped as a Jackson SimpleType can match; a plain Class or any other Type
   * never does.
   */
  private static boolean isFormData(AnnotatedType type) {
    return Optional.of(type.getType())
            .filter(SimpleType.class::isInstance)
            .map(SimpleType.class::cast)
            .map(JavaType::getRawClass)
            .filter(clazz ->
              FormDataContentDisposition.class.equals(clazz)
              || FormDataBodyPart.class.equals(clazz))
            .isPresent();
  }
}
