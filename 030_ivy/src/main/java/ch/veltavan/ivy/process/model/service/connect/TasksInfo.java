/*
 * Works out one start-link name for each outgoing arc of a task switch gateway and writes it back
 * onto the gateway and its sequence flows. calcOutLinks reads each outgoing arc's condition text
 * from the Z-object model and takes an existing link name out of it. Arcs without one get a
 * generated name. setOutLinks then stores the list on the gateway and gives each outgoing
 * SequenceFlow a matching ivp condition and the source variable "data". The two arc lists are
 * paired by position.
 */
package ch.veltavan.ivy.process.model.service.connect;

import ch.veltavan.ivy.components.ZFacade;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;
import ch.veltavan.ivy.process.model.connector.SequenceFlow;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TasksInfo {
  static final String ivp_name = "ivp";
  static final String task_name = "Task";
  static final String outdata_name = "data";

  private TasksInfo() {
    //private
  }

  private static String[] calcOutLinks(ZObject zObject, ZFacade zFacade) {
    List<ZObject> arcs = zFacade.getQueryAssistant().connectedSiblings(zObject, Aspects.OUT);
    ArrayList<String> arcIvps = new ArrayList<>();
    int nbOuts = 0;
    for (ZObject arc : arcs) {
      arcIvps.add(new ZTextPortReader(arc.getField()).findAspect(Aspects.OUT_COND));
      nbOuts++;
    }
    String [] links = new String[nbOuts];

    for(int r = 0; r < nbOuts; r++) {
      String ivp = arcIvps.get(r);
      int start = ivp.indexOf(ivp_name);
      if(start >= 0) {
        // Skips the 3 characters after "ivp" and drops the last character. For the text
        // ivp=="TaskA.ivp", start is 0 and substring(6, length-1) gives TaskA.ivp.
        links[r] = ivp.substring(start+ivp_name.length()+3, ivp.length()-1);
      }
    }

    int i;
    //Give a link to all task outs, which don't have one yet
    for(int r = 0; r < nbOuts; r++) {
      if(links[r] == null) {
        boolean alreadyUsed = true;
        String newIvp = "";
        // Tries TaskA.ivp, TaskB.ivp and so on, and takes the first name not found among the
        // links. A name assigned to an earlier arc in this loop counts as used.
        for(i = 0; alreadyUsed; i++) {
          newIvp = task_name + (char)('A'+i) + "." + ivp_name;
          alreadyUsed = false;
          for(int j = 0; j < nbOuts; ++j) {
            if(links[j] != null && newIvp.equals(links[j])) {
              alreadyUsed = true;
            }
          }
        }
        links[r] = newIvp;
      }
    }

    return links;
  }

  public static void updateOutLinks(TaskSwitchGateway taskSwitchGateway) {
    ProcessZ root = (ProcessZ) taskSwitchGateway.getRootProcess();
    String[] ivps = calcOutLinks(taskSwitchGateway.getLegacyAPI().getZObject(), root.internal().getZFacade());

    setOutLinks(ivps, true, taskSwitchGateway);

  }

  private static void setOutLinks(String[] outLinks, boolean setOutArcNames, TaskSwitchGateway taskSwitchGateway) {
    //Give minimum, good extension of outLink-string
    for (int o = 0; o < outLinks.length; ++o) {
      // A name such as TaskA becomes TaskA.ivp. A name already ending in .ivp, in any letter case,
      // is kept as it is.
      if (outLinks[o] != null && !outLinks[o].toLowerCase().endsWith(".ivp")) {
        outLinks[o] = outLinks[o]+".ivp";
      }
    }
    taskSwitchGateway.setStartLinkNames(Arrays.stream(outLinks).collect(Collectors.toList()));

    int idx = 0;
    List<SequenceFlow> outArcs = taskSwitchGateway.getOutgoing();

    for (SequenceFlow arc : outArcs) {
      if (outLinks.length > idx && outLinks[idx].length() > 0) {
        arc.setCondition("ivp==\""+outLinks[idx]+"\"");

        if (setOutArcNames) {
          String existingName = arc.getName();
          // A name is replaced only if it is null, or if it ends in .ivp but differs from the new
          // link. Any other name is kept.
          if (existingName == null || (existingName.endsWith(".ivp") && !existingName.equals(outLinks[idx]))) {
            arc.setName(outLinks[idx]);
          }
        }
      } else {
        // Arcs without a matching link, for example because there are more flows than links, get
        // their condition cleared.
        arc.setCondition("");
      }

      arc.setSourceVariableName(outdata_name);
      ++idx;
    }

  }
}
