package ch.veltavan.ivy.lsp.common.protocol.context;

/**
 * Both names must be non-blank for findProject to resolve a project by name.
 */
public interface ProjectContextProvider
{
  /**
   * @return the application name
   */
  String app();

  /**
   * @return the project name
   */
  String project();
}
