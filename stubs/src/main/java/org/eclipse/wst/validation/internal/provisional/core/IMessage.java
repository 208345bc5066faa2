// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal.provisional.core;

/** A message that a validator reported (older interface). */
public interface IMessage
{
  int HIGH_SEVERITY = 1;
  int NORMAL_SEVERITY = 2;

  int getSeverity();

  String getText();

  int getLineNumber();

  int getOffset();

  int getLength();

  String getLocation();

  java.util.Map<String, Object> getAttributes();
}
