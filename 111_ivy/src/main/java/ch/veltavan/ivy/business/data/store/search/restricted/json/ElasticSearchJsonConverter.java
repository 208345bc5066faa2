/*
 * Parses business data JSON into a tree, runs four visitors over it in a fixed order, and writes
 * the result as compact or pretty text. The order matters. BigDecimalEnforceDouble must run while
 * the type wrappers still exist, because it reads the BigDecimal type from them. ReferenceResolver
 * needs the "@id" fields, which MetaFieldCleaner removes afterwards.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.json;

import ch.veltavan.log.Logger;

import com.fasterxml.jackson.core.io.SegmentedStringWriter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Converts business data JSON with full class information to 
 * ElasticSearch compatible JSON object nodes
 */
public class ElasticSearchJsonConverter
{
  /**
   * One mapper serves all converters; it is used here only to read and write trees.
   */
  private static final ObjectMapper mapper;

  private static final Logger LOGGER = Logger.getLogger(ElasticSearchJsonConverter.class);

  static {
    mapper = new ObjectMapper();
  }

  private boolean pretty = false;

  public ElasticSearchJsonConverter withPrettyPrinter()
  {
    this.pretty = true;
    return this;
  }

  public String convert(String businessDataJson)
  {
    // Null input gives null output instead of a parse error.
    if (businessDataJson == null)
    {
      return null;
    }
    try
    {
      JsonNode root = mapper.readTree(businessDataJson);

      new BigDecimalEnforceDouble().visitNode(root);
      new ArrayTypeCleaner().visitNode(root);
      new ReferenceResolver().visitNode(root);
      new MetaFieldCleaner().visitNode(root);

      String elasticJson = toJsonString(root);
      LOGGER.debug(() -> new StringBuilder()
              .append("\n>> converted business-data_json: ").append(businessDataJson).append("\n")
              .append(">> to elastic-search_json: ").append(elasticJson).toString());
      return elasticJson;
    }
    catch (IOException ex)
    {
      // Parse and write failures are rethrown unchecked, so callers do not have to handle
      // IOException.
      throw new RuntimeException("Failed to convert JSON to ElasticSearch compatible format", ex);
    }
  }

  private String toJsonString(JsonNode root) throws IOException
  {
    if (pretty)
    {
      // Writes the pretty form into a segmented buffer taken from the mapper's buffer recycler,
      // then returns it as a string.
      SegmentedStringWriter writer = new SegmentedStringWriter(mapper.getFactory()._getBufferRecycler());
      mapper.writerWithDefaultPrettyPrinter().writeValue(writer, root);
      return writer.getAndClear();
    }
    return mapper.writeValueAsString(root);
  }

}
