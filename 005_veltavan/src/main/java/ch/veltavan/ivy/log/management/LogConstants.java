/*
 * Shared names: the display name of the root logger and the marker for a level that comes from a
 * parent.
 */
package ch.veltavan.ivy.log.management;

public interface LogConstants
{
  String ROOT = "root";
  String INHERITED = "inherited";
}
