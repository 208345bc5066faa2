/*
 * Read-only view of one appender that a logger's events reach, with its threshold and the logger
 * it comes from.
 */
package ch.veltavan.ivy.log.management;

public interface LogAppenderRoute
{
  String appenderName();

  boolean inherited();

  String threshold();

  String inheritedFrom();
}
