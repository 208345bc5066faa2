/*
 * Builds help links into the designer guide by appending a page path to the base URL from Advisor.
 * Element ids are lowercased to pick a per-element page, and a null id gives a null link.
 */
package ch.veltavan.ivy.inscription.lsp.server;

import ch.veltavan.ivy.Advisor;

import org.apache.commons.lang3.StringUtils;

public class InscriptionHelper {

  private InscriptionHelper() {
    //static class
  }

  public static String processElementPath(String id) {
    if (id == null) {
      return null;
    }
    // For an id of "Script" the page becomes process-modeling/process-elements/script.html.
    var processElement = StringUtils.lowerCase(id);
    return getUrl("process-modeling/process-elements/"+processElement+".html");
  }

  public static String getProcessHelpUrl() {
    return getUrl("process-modeling/process-modeling/process-properties.html");
  }

  private static String getUrl(String page) {
    return Advisor.instance().designerGuideUrl() + page;
  }
}
