package ch.veltavan.ivy.process.model.element.event.start;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.Requestable;

/**
 * Base interface for BPMElements which are rendered with a Java Bean
 */
public interface JavaBasedStartEvent extends StartEvent, JavaBeanBased, ExceptionCaller, ProtectedStart, Requestable {

  /**
   * Set link in the request URL
   *
   * @param linkName
   * @see #getRequestPath()
   */
  void setLinkName(String linkName);

  /**
   * @return the link name
   */
  String getLinkName();
}
