/*
 * Keeps a callable start's name in line with its signature after the signature is replaced. The
 * constructor records the current signature, so it must be created before the replacement. Both
 * sync methods read the signature in place at call time. They write the name to the shape label,
 * or to the element when there is no shape.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.StartEvent;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SynchNameWithSignature
{
  private final CallableStartEvent start;
  private final CallSignature oldSignature;

  public SynchNameWithSignature(CallableStartEvent start)
  {
    this.start = start;
    this.oldSignature = start.getSignature();
  }

  public void synchWithSignatureName()
  {
    var newName = evalNewName();
    updateName(newName);
  }

  public void synchWithSimpleSignature()
  {
    var newName = start.getSignature().toSimpleNameSignature();
    updateName(newName);
  }

  private String evalNewName()
  {
    var oldName = start.getName();
    var newName = start.getSignature().getName();
    if (StringUtils.isBlank(oldName))
    {
      return newName;
    }
    // The name still follows the recorded signature. For example, a name "order" with old
    // signature name "order" and new signature name "order2" gives "order2"; any other non-blank
    // name is kept.
    if (Objects.equals(oldName, oldSignature.getName()))
    {
      return newName;
    }
    return oldName;
  }

  private void updateName(String newName)
  {
    updateName(start, newName);
  }

  public static void updateName(StartEvent start, String newName)
  {
    var shape = start.getShape();
    // Without a shape, the name is set on the element; otherwise only the shape's label text is
    // changed.
    if (shape == null)
    {
      start.setName(newName);
      return;
    }
    shape.getLabel().setText(newName);
  }
}
