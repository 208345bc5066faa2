/*
 * Pairs a variables file context with that file's text content and a help link for the editor.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.lsp.common.protocol.FileData;
import ch.veltavan.ivy.lsp.common.protocol.HelpUrlAware;

public class VariablesData extends FileData<VariablesEditorDataContext> implements HelpUrlAware {
  /**
   * Computed once when the class loads, so every instance, UNDEFINED included, reports the same
   * link.
   */
  private static final String HELP_URL = Advisor.instance().designerGuideUrl() + "configuration/variables.html";

  /**
   * Returned when no config model resolves; it has the all-empty context and empty content.
   */
  public static final VariablesData UNDEFINED = new VariablesData(VariablesEditorDataContext.UNDEFINED,"");
  private final String data;
  private final String helpUrl = HELP_URL;

  public VariablesData(VariablesEditorDataContext context, String data) {
    super(context);
    this.data = data;
  }

  public String getData() {
    return data;
  }

  @Override
  public String getHelpUrl() {
    return helpUrl;
  }
}
