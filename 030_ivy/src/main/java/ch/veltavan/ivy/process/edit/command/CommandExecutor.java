/*
 * Runs a command and hands back the command's typed result.
 */
package ch.veltavan.ivy.process.edit.command;

public interface CommandExecutor
{

  <T> T execute(Command<T> cmd);

}
