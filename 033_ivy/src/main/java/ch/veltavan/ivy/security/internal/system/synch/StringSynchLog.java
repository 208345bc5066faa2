/*
 * Collects messages in memory, each prefixed with its level and followed by a blank line. An error
 * adds the exception's toString on its own line but no stack trace, and asString returns all the
 * text gathered so far.
 */
package ch.veltavan.ivy.security.internal.system.synch;

public class StringSynchLog implements SynchLog
{

  StringBuilder log = new StringBuilder();

  @Override
  public void trace(String message)
  {
    log.append("TRACE: ").append(message).append("\n\n");
  }

  @Override
  public void info(String message)
  {
    log.append("INFO: ").append(message).append("\n\n");
  }

  @Override
  public void warn(String message)
  {
    log.append("WARN: ").append(message).append("\n\n");
  }

  @Override
  public void error(String message, Throwable ex)
  {
    log.append("ERROR: ").append(message).append("\n").append(ex).append("\n\n");
  }

  @Override
  public String asString()
  {
    return log.toString();
  }

}
