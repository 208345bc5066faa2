/*
 * Lets an element read and replace its page template path as a TemplateUrl, and extends
 * SearchableFeature.
 */
package ch.veltavan.ivy.process.model.element;

import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.search.SearchableFeature;

public interface WebPaged extends SearchableFeature
{
  void setPageTemplatePath(TemplateUrl relativePath);

  TemplateUrl getPageTemplatePath();
}
