/*
 * Default-value rule for web-paged elements. Its only static default is an empty page template
 * path, and it defines no dynamic step.
 */
package ch.veltavan.ivy.process.model.service.defaults.event.end;

import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;

public class WebPagedRule extends DefaultInscriptionService.TypedDefaultValueRule<WebPaged>
{
  public WebPagedRule()
  {
    super(WebPaged.class);
  }

  @Override
  public void setStaticDefaults(WebPaged element)
  {
    element.setPageTemplatePath(TemplateUrl.EMPTY);
  }
}
