/*
 * Wraps an alternative gateway and stores its outgoing flows' conditions under "Conditions",
 * joined by ", ". Conditions "a>1" and "b" give "a>1, b", and no outgoing flows give an empty
 * string.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.element.gateway.Alternative;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;
import java.util.stream.Collectors;

public class DataWrapperAlternative extends DataWrapperNode<Alternative>
{
  public DataWrapperAlternative(Alternative alternative, IIvyProject ivyProject) {
    super(alternative, ivyProject);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap)
  {
    String conditions = getElement().getOutgoing().stream()
            .map(flow -> flow.getCondition())
            .collect(Collectors.joining(", "));
    
    infoMap.put("Conditions", conditions);
  }
}
