/*
 * Callback through which changes to a connection test's state are reported.
 */
package ch.veltavan.ivy.designer.database;

public interface IConnectionTestListener
{
  public void connectionTestChanged(ConnectionTest connectionTest);
}
