/*
 * Keeps a task switch gateway's start link names in step with its outgoing flows. updateOutLinks
 * reads each outgoing flow's condition and derives one link name per flow, filling gaps with
 * unused names TaskA.ivp, TaskB.ivp and so on. It then writes the names to the gateway and
 * rewrites each flow's condition, name and source variable, matching flows and names by position.
 */
package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

public class TasksGateway {

  private static final String IVP = ".ivp";
  private static final String ivp_name = "ivp";
  private static final String task_name = "Task";
  private static final String outdata_name = "data";
  private static final String QUOTE = "\"";

  private final TaskSwitchGateway gateway;

  public TasksGateway(TaskSwitchGateway gateway) {
    this.gateway = gateway;
  }

  /**
   * Calculates the user task <i>Task&lt;A-Z&gt;.ivp</i> of the {@link TaskSwitchGateway#getOutgoing()}.
   */
  public void updateOutLinks() {
    List<String> arcIvps = gateway.getOutgoing().stream()
            .map(SequenceFlow::getCondition)
            .toList();
    String[] ivps = calcOutLinks(arcIvps);
    setOutLinks(ivps);
  }

  /** Ensures proper ivp names for each arc */
  private static String[] calcOutLinks(List<String> arcIvps) {
    String links[] = arcIvps.stream()
            .map(ivp -> {
              // For the condition ivp=="TaskB.ivp" the match is at 0, so the substring runs from
              // index 6, just past the opening quote, to before the closing quote, giving
              // TaskB.ivp; a null condition or one without ivp yields null.
              int start = Strings.CS.indexOf(ivp, ivp_name);
              if (start >= 0) {
                String taskIvp = ivp.substring(start + ivp_name.length() + 3, ivp.length() - 1);
                return taskIvp;
              }
              return null;
            })
            .toArray(String[]::new);
    
    int nbOuts = arcIvps.size();
    // Gaps are filled in order, so later gaps also avoid names given to earlier ones: links
    // [TaskA.ivp, null, null] become TaskA.ivp, TaskB.ivp, TaskC.ivp.
    for (int r = 0; r < nbOuts; r++) {
      if (links[r] == null) {
        boolean alreadyUsed = true;
        String newIvp = "";
        int i = 0;
        while (alreadyUsed) {
          newIvp = task_name + (char) ((int) 'A' + i) + IVP;
          alreadyUsed = false;
          for (int j = 0; j < nbOuts; j++) {
            if ((links[j] != null) && newIvp.equals(links[j])) {
              alreadyUsed = true;
            }
          }
          i++;
        }
        links[r] = newIvp;
      }
    }
    return links;
  }

  /**
   * Add missing *.ivp endings, link to outgoing connectors and create default {@link SequenceFlow} conditions
   * <i>ivp=="TaskA.ivp"</i>.
   *
   * Arcs without a name or with a different name ending in .ivp are renamed to their link.
   */
  private void setOutLinks(String outLinks[]) {
    for (int o = 0; o < outLinks.length; o++) {
      // The suffix check ignores case, so Foo.IVP stays as it is while TaskA becomes TaskA.ivp.
      if (outLinks[o] != null && !outLinks[o].toLowerCase().endsWith(IVP)) {
        outLinks[o] += IVP;
      }
    }
    gateway.setStartLinkNames(Arrays.stream(outLinks).collect(Collectors.toList()));
    int idx = 0;
    for (SequenceFlow arc : gateway.getOutgoing()) {
      if (outLinks.length > idx && outLinks[idx].length() > 0) {
        arc.setCondition(ivp_name + "==" + QUOTE + outLinks[idx] + QUOTE);
        String existingName = arc.getName();
        // Custom names that do not end in .ivp are kept; a missing name or a stale .ivp name is
        // replaced by the link.
        if (existingName == null || (existingName.endsWith(IVP) && !existingName.equals(outLinks[idx]))) {
          arc.setName(outLinks[idx]);
        }
      } else {
        arc.setCondition("");
      }
      arc.setSourceVariableName(outdata_name);
      idx++;
    }
  }
  
  public static TaskIdentifier extractTaskIdentifier(String rawOutLink) {
    // Takes the text between the first two quotes; when there are no quotes or the text is blank,
    // the flow is the default outgoing one and null is returned.
    String rawTaskLinkIvp = StringUtils.substringBetween(rawOutLink, QUOTE, QUOTE);
    if (StringUtils.isBlank(rawTaskLinkIvp)) {
      return null; //default outgoing
    }
    return TaskIdentifier.createFromLinkName(rawTaskLinkIvp);
  }

}
