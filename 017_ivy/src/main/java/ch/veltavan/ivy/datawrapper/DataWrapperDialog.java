/*
 * Keeps a web page element's list of out links in step with its outgoing sequence flows, and
 * reports its template path and links. updateElement reads each outgoing flow's condition, toLinks
 * turns those conditions into link names, and the result is stored back on the element.
 * getCompleteInfo later reads that stored list, not the flows, so it reflects the last update.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * DataWrapper for web
 */
public class DataWrapperDialog extends DataWrapperNode<WebPage> {

  /**
   * Construct DataWrapperDialog.
   *
   * @param webPage the web page
   * @param motherProject project the webPage belongs to
   */
  public DataWrapperDialog(WebPage webPage, IIvyProject motherProject) {
    super(webPage, motherProject);
  }

  @Override
  public void updateElement(IProcessConfigurator processEditor) {
    // Replaces the element's links wholesale, one entry per outgoing flow in flow order; the
    // configurator is not used.
    getElement().setOutLinks(getOutLinks());
  }

  private List<String> getOutLinks() {
    List<String> arcIvps = getElement().getOutgoing().stream().map(SequenceFlow::getCondition).collect(Collectors.toList());
    String[] links = toLinks(arcIvps);
    return Arrays.stream(links).collect(Collectors.toList());
  }

  /**
   * Works in two passes so that generated names can avoid every name already taken from a
   * condition. For example, if "ivp" starts at index 10 of a 30-character condition, the link is
   * the characters from index 16 up to, but not including, the last one.
   */
  private static String[] toLinks(List<String> arcIvps) {
    final String ivp = "ivp";
    int nbOuts = arcIvps.size();
    String[] links = new String[nbOuts];

    for (int index = 0; index < nbOuts; index++) {
      String ivp2 = arcIvps.get(index);
      // A condition without "ivp" leaves its slot null for the second pass.
      int start = ivp2.indexOf(ivp);
      if (start >= 0) {
        // +3 for ivp+. => xxx from ivp+xxx+
        links[index] = ivp2.substring(start + ivp.length() + 3, ivp2.length() - 1);
      }
    }

    // Each null slot gets the first of LinkA.ivp, LinkB.ivp and so on that no set slot holds.
    // Names assigned earlier in this loop count too, so [null, null] becomes [LinkA.ivp,
    // LinkB.ivp].
    for (int index = 0; index < nbOuts; index++) {
      if (links[index] == null) {
        boolean alreadyUsed = true;
        String newIvp = "";
        int suffix = 0;
        while (alreadyUsed) {
          newIvp = "Link" + (char) ('A' + suffix) + "." + ivp;
          alreadyUsed = false;
          for (int otherIndex = 0; otherIndex < nbOuts; otherIndex++) {
            if (links[otherIndex] != null && newIvp.equals(links[otherIndex])) {
              alreadyUsed = true;
            }
          }
          suffix++;
        }
        links[index] = newIvp;
      }
    }
    return links;
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("TemplateURL", getElement().getPageTemplatePath().getPath());
    List<String> OutLinks = getElement().getOutLinks();
    // OutLinks is written only when at least one link exists; links a and b give "a,b".
    if (!OutLinks.isEmpty()) {
      String links = OutLinks.stream().collect(Collectors.joining(","));
      infoMap.put("OutLinks", links);
    }
  }

}
