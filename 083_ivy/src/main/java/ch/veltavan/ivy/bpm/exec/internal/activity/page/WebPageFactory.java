/*
 * Turns a modelled web page element into execution metadata. It builds a WebPageConfig holding the
 * template link, the out links and the required permissions, and pairs it with WebPageExecutor as
 * the class that runs the element.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.page;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.activity.WebPage;

public class WebPageFactory extends AbstractBpmnElementExecutionFactory<WebPage>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(WebPage webPageElement)
  {
    WebPageConfig config = new WebPageConfig(webPageElement.getPageTemplatePath().asLink(),
            webPageElement.getProcessOutLinks(), webPageElement.getRequiredPermissions());
    return BpmnElementMetaInfo.create(config, WebPageExecutor.class);
  }

  @Override
  protected Class<WebPage> getElementType()
  {
    return WebPage.class;
  }

}
