/*
 * Builds the execution meta info of an email process element: an error config from its technical
 * exception settings, an EMailConfig from its non-empty headers, message, content type,
 * attachments and missing-attachment flag, and EMailExecutor as the class that runs it.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;

@SuppressWarnings("restriction")
public class EMailFactory extends AbstractBpmnElementExecutionFactory<EMail>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EMail processElement)
  {
    // The ignored flag and error code of the technical exception setting become the error config
    // the background operation passes to its base class.
    var error = new ErrorConfig(
      processElement.getTechnicalException().isIgnored(), processElement.getTechnicalException().getErrorCode());
    var eMailConfig = new EMailConfig(
      processElement.getHeaders().toNonEmptyHeaders(),
      processElement.getMessage(),
      processElement.getContentType(),
      processElement.getAttachments(),
      processElement.doFailIfAttachmentIsMissing());
    var config = new EMailExecutorConfig(eMailConfig,  error);
    return BpmnElementMetaInfo.create(config, EMailExecutor.class);
  }

  @Override
  protected Class<EMail> getElementType()
  {
    return EMail.class;
  }
}
