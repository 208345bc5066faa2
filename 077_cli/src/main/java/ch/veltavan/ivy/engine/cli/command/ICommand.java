/*
 * Marks the picocli commands and holds the indent placed before usage and example lines.
 */
package ch.veltavan.ivy.engine.cli.command;

import java.util.concurrent.Callable;

public interface ICommand extends Callable<Void>
{
  String CLI_PREFIX="  ";
}
