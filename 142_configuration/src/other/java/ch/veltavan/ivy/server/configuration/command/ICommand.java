/*
 * Commands are picocli callables without a result, and CLI_PREFIX indents example lines.
 */
package ch.veltavan.ivy.server.configuration.command;

import java.util.concurrent.Callable;

public interface ICommand extends Callable<Void>
{
  public static final String CLI_PREFIX = "  ";
}
