package ch.veltavan.ivy.lsp.common.protocol;

/**
 * Allows to open the help for an ivy element.
 */
public interface HelpUrlAware {

  /**
   * @return the help URL of the ivy element
   */
  String getHelpUrl();
}
