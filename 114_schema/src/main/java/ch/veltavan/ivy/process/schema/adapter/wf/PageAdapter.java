/*
 * Stores a page template URL as its link text and rebuilds it from that text with
 * TemplateUrl.create.
 */
package ch.veltavan.ivy.process.schema.adapter.wf;

import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.schema.adapter.SchemaValueAdapter;

public class PageAdapter implements SchemaValueAdapter<TemplateUrl, String> {

  @Override
  public String toSchema(TemplateUrl value) {
    return value.asLink();
  }

  @Override
  public TemplateUrl toValue(String schema) {
    return TemplateUrl.create(schema);
  }

}
