/*
 * Gives each event bean thread its runtime log, process model version and descriptor.
 */
package ch.veltavan.ivy.process.beans.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.log.Logger;

public interface EventBeanInfo
{
  Logger getRuntimeLog();

  IProcessModelVersion getProcessModelVersion();

  String getBeanDescriptor();
}
