// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation;

/** The severity a message type is reported with. */
public class MessageSeveritySetting
{
  /** severity of a message */
  public enum Severity
  {
    Error,
    Warning,
    Ignore
  }
}
