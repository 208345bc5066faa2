/*
 * A sink for messages from a synchronization run, whose asString returns the collected text.
 */
package ch.veltavan.ivy.security.internal.system.synch;

public interface SynchLog
{
  void trace(String message);

  void info(String message);

  void warn(String message);

  void error(String message, Throwable ex);

  String asString();
}
