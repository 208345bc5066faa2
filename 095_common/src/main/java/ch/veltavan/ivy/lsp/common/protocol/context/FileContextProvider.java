/*
 * A PMV context that also names a file, given as a path string.
 */
package ch.veltavan.ivy.lsp.common.protocol.context;

public interface FileContextProvider extends PmvContextProvider {

  String file();

}
