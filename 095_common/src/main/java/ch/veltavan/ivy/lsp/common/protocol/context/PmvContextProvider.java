/*
 * Supplies the application name and the process model version name that identify a PMV.
 */
package ch.veltavan.ivy.lsp.common.protocol.context;

public interface PmvContextProvider {

  String app();

  String pmv();

}
