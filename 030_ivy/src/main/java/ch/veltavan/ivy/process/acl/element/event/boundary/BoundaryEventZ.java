/*
 * Base for boundary events backed by a legacy ZObject. It reads and writes the output mapping code
 * and the reference to the attached activity through the element's aspects, and leaves subclasses
 * to add their own code aspect.
 */
package ch.veltavan.ivy.process.acl.element.event.boundary;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.boundary.BoundaryEvent;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.PID;

import org.apache.commons.lang3.StringUtils;

public abstract class BoundaryEventZ extends ProcessElementZ implements BoundaryEvent {

  public BoundaryEventZ(ZObject object) {
    super(object);
  }

  @Override
  public MappingCode getOutput() {
    // The output pairs the mappings parsed from the action table script with the free action code;
    // each is kept under its own aspect.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
            findAspect(Aspects.ACTION_CODE)
            );
  }

  @Override
  public void setOutput(MappingCode output) {
    // Mappings and code go to separate aspects, the same two that getOutput reads.
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(output.getMappings()));
    setAspect(Aspects.ACTION_CODE, output.getCode());
  }

  @Override
  public PID getActivity() {
    String pidRaw = findAspect(Aspects.ATTACHED_TO_REF);
    // A blank reference means the event is attached to no activity, so null is returned instead of
    // parsing it.
    if (StringUtils.isBlank(pidRaw)) {
      return null;
    }
    return PID.of(pidRaw);
  }

  @Override
  public void setActivity(PID pid) {
    // A null pid is passed on as a null aspect value rather than rejected.
    String rawPid = pid != null ? pid.getRawPid() : null;
    setAspect(Aspects.ATTACHED_TO_REF, rawPid);
  }

}
