package ch.veltavan.ivy.bpm.exec.internal.activity.restclientcall;

import ch.veltavan.ivy.scripting.language.NullObjectFactory;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.jersey.media.multipart.Boundary;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;

class FormEntityFactory
{
  private static MediaType MULTIPART = new MediaType("multipart", "*");
  private static MediaType URL_ENCODED = MediaType.APPLICATION_FORM_URLENCODED_TYPE;

  static Entity<?> toFormEntity(MultivaluedMap<String, Object> entries, MediaType mediaType, Supplier<Logger> log)
  {
    // The wildcard subtype lets any multipart variant match, such as form-data or mixed.
    if (MULTIPART.isCompatible(mediaType))
    {
      // Jersey's Boundary helper adds a boundary parameter to the media type so the parts can be
      // delimited in the body.
      mediaType = Boundary.addBoundary(mediaType);
      return Entity.entity(toMultipart(entries), mediaType);
    }
    // A type such as application/json is only warned about here. Entity.form still sends the body
    // as application/x-www-form-urlencoded.
    if (!mediaType.isCompatible(URL_ENCODED))
    {
      log.get().warn("Selected media type '"+mediaType+"' is not compatible with 'FORM' input. "
              + "Switching to '"+URL_ENCODED+"' content.");
    }
    return Entity.form(stringValuesOf(entries));
  }

  /**
   * Collections are not flattened on this path. A list value becomes one entry holding the list's
   * own toString text, whereas the multipart path makes one part per item.
   */
  private static MultivaluedMap<String, String> stringValuesOf(MultivaluedMap<String, Object> entries)
  {
    MultivaluedHashMap<String, String> formEntries = new MultivaluedHashMap<>(entries.size());
    for (Map.Entry<String, List<Object>> entry : entries.entrySet())
    {
      formEntries.put(entry.getKey(), toTextList(entry.getValue()));
    }
    return formEntries;
  }

  private static List<String> toTextList(List<Object> list)
  {
    return list.stream().map(FormEntityFactory::toString).collect(Collectors.toCollection(LinkedList::new));
  }

  /**
   * A null item stays null instead of becoming the text "null".
   */
  private static String toString(Object item)
  {
    if (item == null)
    {
      return null;
    }
    if (item instanceof String)
    {
      return (String) item;
    }
    return item.toString();
  }

  @SuppressWarnings("resource")
  private static FormDataMultiPart toMultipart(MultivaluedMap<String, Object> entries)
  {
    try(FormDataMultiPart formDataMultiPart = new FormDataMultiPart())
    {
      // Null parts come from toPart for null or null-object values and are skipped here.
      toParts(entries).stream()
        .filter(Objects::nonNull)
        .forEach(part -> formDataMultiPart.bodyPart(part));
      return formDataMultiPart;
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to create multipart body", ex);
    }
  }

  private static List<FormDataBodyPart> toParts(MultivaluedMap<String, Object> entries)
  {
    List<FormDataBodyPart> parts = new ArrayList<>();
    // Part order follows the key order of the given map, then the order of each key's values.
    entries.keySet().stream().forEach(entry ->
    {
      List<Object> values = entries.get(entry);
      values.stream().forEach(value ->
      {
        // Only one level is expanded. An item that is itself a collection becomes a single text
        // part through its toString.
        if (value instanceof Collection)
        {
          Collection<Object> collection = (Collection<Object>)value;
          collection.stream().forEach(item -> parts.add(toPart(entry, item)));
        }
        else
        {
          parts.add(toPart(entry, value));
        }
      });
    });
    return parts;
  }

  private static FormDataBodyPart toPart(String entry, Object value)
  {
    // Returning null lets toMultipart drop the value, so an empty field produces no part at all.
    if (value == null || NullObjectFactory.isNullObject(value))
    {
      return null;
    }
    if (value instanceof File)
    {
      return new FileDataBodyPart(entry, (File) value);
    }
    else if (value instanceof InputStream)
    {
      return new StreamDataBodyPart(entry, (InputStream) value);
    }
    else
    {
      return new FormDataBodyPart(entry, toString(value));
    }
  }

}
