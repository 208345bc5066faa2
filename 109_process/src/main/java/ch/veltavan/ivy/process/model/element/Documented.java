/*
 * Lets an element hold a replaceable list of attached Document values.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.value.Document;

import java.util.List;

public interface Documented
{
  List<Document> getDocuments();

  void setDocuments(List<Document> documents);
}
