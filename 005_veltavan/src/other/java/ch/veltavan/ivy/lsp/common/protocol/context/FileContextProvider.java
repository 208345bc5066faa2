/*
 * Extends the project context with a file path string.
 */
package ch.veltavan.ivy.lsp.common.protocol.context;

public interface FileContextProvider extends ProjectContextProvider
{

  String file();
}
