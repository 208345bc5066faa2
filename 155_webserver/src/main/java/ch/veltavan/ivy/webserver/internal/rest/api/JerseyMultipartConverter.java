/*
 * Model converter that gives Jersey's multipart form-data types a binary schema and passes every
 * other type on to the rest of the converter chain.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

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

public class JerseyMultipartConverter implements ModelConverter  {

  @Override
  public Schema<?> resolve(AnnotatedType type,
          ModelConverterContext context,
          Iterator<ModelConverter> chain) {
    
    if (isFormData(type)) {
      return new BinarySchema();
    }
    
    if (chain.hasNext()) {
      return chain.next().resolve(type, context, chain);
    }
    
    // Returning null at the end of the chain means no converter produced a schema.
    return null;
  }

  private static boolean isFormData(AnnotatedType type) {
    // Only plain Jackson SimpleType types match, by exact raw class; a List<FormDataBodyPart> is a
    // collection type, so it goes down the chain instead.
    return Optional.of(type.getType()).filter(SimpleType.class::isInstance)
            .map(SimpleType.class::cast)
            .map(JavaType::getRawClass)
            .filter(clazz -> {
              if (FormDataContentDisposition.class.equals(clazz) || 
                      FormDataBodyPart.class.equals(clazz)) {
                return true;
              }
              return false;
            })
            .isPresent();            
  }

}
