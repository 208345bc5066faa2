/*
 * Turns an EMail process element into execution meta info. It copies the element's
 * technical-exception setting into an ErrorConfig and its headers, message body, content type,
 * attachments and missing-attachment flag into an EMailConfig. It then wraps both in an
 * EMailExecutorConfig and pairs that with the EMailExecutor class.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.email;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;

/**
 * Creates the email activity executor.<br/>
 */
public class EMailFactory extends AbstractBpmnElementExecutionFactory<EMail>
{
  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EMail processElement)
  {
    // Built directly from the ignored flag and the error code, where DatabaseFactory goes through
    // ErrorConfigConverter instead.
    ErrorConfig error = new ErrorConfig(
            processElement.getTechnicalException().isIgnored(),
            processElement.getTechnicalException().getErrorCode());
    EMailConfig eMailConfig =
            new EMailConfig(processElement.getHeaders(), processElement.getMessage().body(),
                    processElement.getMessage().contentType(),
                    processElement
                            .getAttachments(),
                    processElement.doFailIfAttachmentIsMissing());
    EMailExecutorConfig config = new EMailExecutorConfig(eMailConfig, error);
    return BpmnElementMetaInfo.create(config, EMailExecutor.class);
  }

  protected Class<EMail> getElementType()
  {
    return EMail.class;
  }

}
