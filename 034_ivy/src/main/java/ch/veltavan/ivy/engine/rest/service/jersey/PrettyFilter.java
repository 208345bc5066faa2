package ch.veltavan.ivy.engine.rest.service.jersey;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.jackson.internal.jackson.jaxrs.cfg.EndpointConfigBase;
import org.glassfish.jersey.jackson.internal.jackson.jaxrs.cfg.ObjectWriterInjector;
import org.glassfish.jersey.jackson.internal.jackson.jaxrs.cfg.ObjectWriterModifier;

/**
 * Prettifies the JSON data of the REST responses: the Jackson provider of the {@link
 * org.glassfish.jersey.jackson.JacksonFeature} writes JSON entities with indentation.
 */
@Provider
public class PrettyFilter implements ContainerResponseFilter
{
  private static final ObjectWriterModifier INDENT = new IndentingModifier();

  @Override
  public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException
  {
    // The modifier is held per thread until the provider writes the entity, so it is only set for
    // JSON entities, which that provider writes on this thread.
    if (responseContext.hasEntity() && isJson(responseContext.getMediaType()))
    {
      ObjectWriterInjector.set(INDENT);
    }
  }

  private static boolean isJson(MediaType mediaType)
  {
    return mediaType != null
            && (MediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType) || mediaType.getSubtype().endsWith("+json"));
  }

  private static final class IndentingModifier extends ObjectWriterModifier
  {
    @Override
    public ObjectWriter modify(EndpointConfigBase<?> endpoint, MultivaluedMap<String, Object> responseHeaders,
            Object valueToWrite, ObjectWriter writer, JsonGenerator generator)
    {
      if (generator != null)
      {
        generator.useDefaultPrettyPrinter();
      }
      return writer.with(SerializationFeature.INDENT_OUTPUT);
    }
  }
}
