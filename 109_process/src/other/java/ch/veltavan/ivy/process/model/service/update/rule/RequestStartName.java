/*
 * Refreshes the diagram label of a request start after its signature has changed, while keeping a
 * user-chosen name. It remembers the signature at construction, so it must be built before the
 * change and update called afterwards.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class RequestStartName
{
  private final RequestStart start;
  private CallSignature oldSignature;

  public RequestStartName(RequestStart start)
  {
    this.start = start;
    this.oldSignature = start.getSignature();
  }

  public void update()
  {
    String newName = evalNewName();
    DiagramShape shape = start.getShape();
    shape.getLabel().setText(newName);
  }

  private String evalNewName()
  {
    var oldName = start.getName();
    var newName = start.getSignature().getName();
    if (StringUtils.isBlank(oldName))
    {
      return newName;
    }
    // A name equal to the old signature name counts as derived: with old signature start and name
    // start, a new signature begin gives the label begin, while a name of Order stays Order.
    if (Objects.equals(oldName, oldSignature.getName()))
    {
      return newName;
    }
    return oldName;
  }
}
