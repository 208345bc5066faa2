package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.log.Logger;

import com.fasterxml.jackson.core.io.SegmentedStringWriter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Converts a business data object from its raw json representation into search engine compatible
 * json.
 *
 */
public class SearchEngineJsonConverter
{
  /**
   * One mapper is shared by all converters. Jackson's ObjectMapper can be used concurrently for
   * reading and writing once configured.
   */
  private static final ObjectMapper mapper = new ObjectMapper();
  private static final Logger LOGGER = Logger.getLogger(SearchEngineJsonConverter.class);

  private boolean pretty = false;

  /**
   * Changes this converter itself and returns it for chaining.
   */
  public SearchEngineJsonConverter withPrettyPrinter()
  {
    this.pretty = true;
    return this;
  }

  public String convert(String businessDataJson)
  {
    // Null in gives null out, with no parsing.
    if (businessDataJson == null)
    {
      return null;
    }

    try
    {
      var root = mapper.readTree(businessDataJson);
      // Order matters. The BigDecimal fix needs the type prefixes, so it runs before
      // ArrayTypeCleaner. ReferenceResolver needs the @id fields, so it runs before
      // MetaFieldCleaner.
      new BigDecimalEnforceDouble().visitNode(root);
      new ArrayTypeCleaner().visitNode(root);
      // now the json does not contain prefixed type information anymore ...
      new ReferenceResolver().visitNode(root);
      // now the json does not contain references anymore (cyclic references will be replaced by 'null')
      new MetaFieldCleaner().visitNode(root);
      // now all fields starting with '@' have been removed and thus the json should be easily
      // parseable and search engine compatible :)
      var elasticJson = toJsonString(root);
      LOGGER.debug(() -> "\n>> converted business-data_json: " + businessDataJson + "\n>> to elastic-search_json: " + elasticJson);
      return elasticJson;
    }
    catch (IOException ex)
    {
      // Malformed JSON and write errors surface as an unchecked exception carrying the cause.
      throw new RuntimeException("Failed to convert JSON to search engine compatible format", ex);
    }
  }

  private String toJsonString(JsonNode root) throws IOException
  {
    if (pretty)
    {
      // getAndClear returns the written text and empties the writer's buffers.
      var writer = new SegmentedStringWriter(mapper.getFactory()._getBufferRecycler());
      mapper.writerWithDefaultPrettyPrinter().writeValue(writer, root);
      return writer.getAndClear();
    }
    else
    {
      return mapper.writeValueAsString(root);
    }
  }

}
