/*
 * Translates an email process element into execution metadata. Its technical exception settings
 * become the error configuration. Its non-empty headers, message body, content type, attachments
 * and fail flag become the mail configuration. Both are bound to EMailExecutor as the executor
 * class.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.BpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.IBpmnElementMetaInfo;
import ch.veltavan.ivy.bpm.exec.restricted.AbstractBpmnElementExecutionFactory;
import ch.veltavan.ivy.process.model.element.activity.EMail;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;

public class EMailFactory extends AbstractBpmnElementExecutionFactory<EMail> {

  @Override
  public IBpmnElementMetaInfo<?, ?> createElementMetaInfo(EMail processElement) {
    // Whether technical errors are ignored, and which error code they carry, are taken from the
    // element.
    var error = new ErrorConfig(processElement.getTechnicalException().isIgnored(),
            processElement.getTechnicalException().getErrorCode());
    var eMailConfig = new EMailConfig(processElement.getHeaders().toNonEmptyHeaders(),
            processElement.getMessage().body(), processElement.getMessage().contentType(),
            processElement.getAttachments(), processElement.doFailIfAttachmentIsMissing());
    var config = new EMailExecutorConfig(eMailConfig, error);
    return BpmnElementMetaInfo.create(config, EMailExecutor.class);
  }

  @Override
  protected Class<EMail> getElementType() {
    return EMail.class;
  }
}
