/*
 * Read-only description of a managed bean: its name, class name and scope.
 */
package ch.veltavan.ivy.dialog.jsf.config;

public interface IManagedBean {

  String getName();

  String getClassName();

  String getScope();

}
