/*
 * Converts an element's documents to and from the "docs" field of a JSON object. Writing converts
 * the model documents directly into a JSON node. Reading parses the array into the local Document
 * record, which supplies the name and url properties, and then maps each record to the model
 * Document.
 */
package ch.veltavan.ivy.inscription.lsp.element;

import ch.veltavan.ivy.process.model.element.Documented;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class DocumentIO
{
  /**
   * JSON shape used when reading docs; toValue and fromValue convert one-to-one to and from the
   * model Document.
   */
  public record Document(String name, String url)
  {
    ch.veltavan.ivy.process.model.value.Document toValue()
    {
      return new ch.veltavan.ivy.process.model.value.Document(name, url);
    }

    static Document fromValue(ch.veltavan.ivy.process.model.value.Document doc)
    {
      return new Document(doc.getName(), doc.getUrl());
    }
  }

  private static final ObjectMapper JACKSON = createMapper();

  private static ObjectMapper createMapper()
  {
    ObjectMapper mapper = new ObjectMapper();
    // Getters are hidden and fields of any visibility are used, so JSON property names come from
    // field names, such as the record's name and url.
    mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
    mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    return mapper;
  }

  static void writeDocs(ObjectNode node, Documented docable)
  {
    node.set("docs", JACKSON.convertValue(docable.getDocuments(), JsonNode.class));
  }

  static Optional<List<ch.veltavan.ivy.process.model.value.Document>> readDocs(JsonNode node)
  {
    var jDocs = node.get("docs");
    // A missing or non-array docs field, or a parse failure, ends in an empty Optional, so the
    // caller keeps the element's current documents.
    if (jDocs != null && jDocs.isArray())
    {
      try
      {
        List<Document> docs = JACKSON.readerFor(new TypeReference<List<Document>>() {}).readValue(jDocs);
        List<ch.veltavan.ivy.process.model.value.Document> items = docs.stream().map(Document::toValue).toList();
        return Optional.of(items);
      }
      catch (IOException ex)
      {}
    }
    return Optional.empty();
  }
}
