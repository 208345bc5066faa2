/*
 * Read-only view of one appender: its name, type, output target and lifecycle state.
 */
package ch.veltavan.ivy.log.management;

public interface LogAppender
{
  String name();

  String type();

  String target();

  String state();
}
