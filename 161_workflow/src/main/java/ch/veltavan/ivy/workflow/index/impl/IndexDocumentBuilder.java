/*
 * Turns an object into an IndexDocument by serializing it to JSON with one shared Jackson mapper
 * and storing the result with the given uuid and version.
 */
package ch.veltavan.ivy.workflow.index.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class IndexDocumentBuilder
{
  private static final DateFormat ES_SUPPORTED_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  private static final ObjectMapper MAPPER = createMapper();

  private static ObjectMapper createMapper()
  {
    var mapper = new ObjectMapper();
    // Dates are written as text in the yyyy/MM/dd HH:mm:ss pattern set just below, not as numeric
    // timestamps.
    mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    SerializationConfig serCfg = mapper.getSerializationConfig().with(ES_SUPPORTED_DATE_FORMAT);
    mapper.setConfig(serCfg);
    return mapper;
  }

  private final String uuid;
  private final long version;
  private final Object data;

  public IndexDocumentBuilder(String uuid, long version, Object data)
  {
    this.uuid = uuid;
    this.version = version;
    this.data = data;
  }

  public IndexDocument toIndexDocument()
  {
    return new IndexDocument(uuid, version, toJson());
  }

  private String toJson()
  {
    try
    {
      return MAPPER.writeValueAsString(data);
    }
    catch (JsonProcessingException ex)
    {
      // A serialization failure surfaces as an unchecked exception carrying the data's toString
      // and the Jackson cause.
      throw new RuntimeException("Cannot serialize data '" + data + "'", ex);
    }
  }

}
