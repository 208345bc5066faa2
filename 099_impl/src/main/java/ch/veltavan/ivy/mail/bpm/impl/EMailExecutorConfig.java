/*
 * Pairs an email element's mail settings with its error handling configuration for the executor.
 */
package ch.veltavan.ivy.mail.bpm.impl;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.process.model.element.activity.service.EMailConfig;

record EMailExecutorConfig(EMailConfig eMailConfig, ErrorConfig error) {

}
