/*
 * Converts a list of documents to a name-to-URL map schema and back. A round trip keeps one
 * document per name, and the rebuilt list follows the map's iteration order.
 */
package ch.veltavan.ivy.process.schema.adapter.element;

import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;
import ch.veltavan.ivy.process.schema.element.DocumentsSchema;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DocumentsAdapter implements SchemaValueAdapter<List<Document>, Map<String,String>> {

  @Override
  public DocumentsSchema toSchema(List<Document> value) {
    // A repeated name replaces the earlier URL, so documents a→u1 and a→u2 become {a=u2}.
    return value.stream()
        .collect(Collectors.toMap(Document::getName, Document::getUrl, (s, b) -> b, DocumentsSchema::new));
  }

  @Override
  public List<Document> toValue(Map<String,String> schema) {
    return schema.entrySet().stream()
        .map(et -> new Document(et.getKey(), et.getValue()))
        .toList();
  }

}
