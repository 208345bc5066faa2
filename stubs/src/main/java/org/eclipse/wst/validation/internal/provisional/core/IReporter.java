// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal.provisional.core;

import java.util.List;

/** Collects the messages of validators (older interface). */
public interface IReporter
{
  /** the messages reported so far */
  List<?> getMessages();

  void addMessage(Object origin, IMessage message);
}
