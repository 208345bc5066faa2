/*
 * Converts a list of documents to a JSON object that maps each name to its URL, and reads such an
 * object back in field order.
 */
package ch.veltavan.ivy.process.io.acl.config.value;

import ch.veltavan.ivy.process.io.NodeWriter;
import ch.veltavan.ivy.process.model.value.Document;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class JDocuments implements JsonValueObjectAdapter<List<Document>> {

  @Override
  public Optional<List<Document>> toValue(JsonNode jDocs) {
    if (jDocs == null) {
      return Optional.empty();
    }
    List<Document> docs = new ArrayList<>();
    // fields() yields nothing for a non-object node, so any non-null non-object gives a present,
    // empty list.
    jDocs.fields().forEachRemaining(entry -> {
      docs.add(new Document(entry.getKey(), entry.getValue().asText()));
    });
    return Optional.of(docs);
  }

  @Override
  public Optional<JsonNode> toJson(List<Document> docs) {
    // docs must not be null, because isEmpty is called on it directly.
    if (docs.isEmpty()) {
      return Optional.empty();
    }
    var jDocs = new NodeWriter();
    docs.stream().forEachOrdered(doc -> {
      jDocs.field(doc.getName()).write(doc.getUrl());
    });
    return jDocs.getJson();
  }

}
