/*
 * Adapts a legacy ZObject to the DialogEventStart model. The output mappings live in the
 * ACTION_TABLE and ACTION_CODE aspects, and the GUID lives in the GUID aspect, which is validated
 * when written. getRequestPath combines the root process's fully qualified name, the element pid
 * and the GUID into a process-relative path.
 */
package ch.veltavan.ivy.process.acl.element.event.start.dialog;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.ProcessZ;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogEventStart;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.process.model.value.ProcessName;
import ch.veltavan.util.GuidUtil;

public abstract class DialogEventStartZ extends ProcessElementZ implements DialogEventStart
{
  public DialogEventStartZ (ZObject object)
  {
    super(object);
  }

  @Override
  public final MappingCode getOutput()
  {
    // Final, so subclasses cannot move the output mappings away from the ACTION_TABLE and
    // ACTION_CODE aspects.
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public final void setOutput(MappingCode output)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(output.getMappings()));
    setAspect(Aspects.ACTION_CODE, output.getCode());
  }

  @Override
  public void setGuid(String newGuid)
  {
    // Validation comes before the write, so a rejected string leaves the stored GUID unchanged.
    if (!GuidUtil.isGuid(newGuid))
    {throw new IllegalArgumentException("given string '"+newGuid+"' is not a valid GUID.");}
    setAspect(Aspects.GUID, newGuid);
  }

  @Override
  public String getGuid()
  {
    return findAspect(Aspects.GUID);
  }

  /**
   * Creates the path for a dialog
   * @return process relative request path
   */
  public final RequestPath getRequestPath()
  {
    ProcessZ rootProcess = getRootProcess();
    ProcessName processName = rootProcess.getFullQualifiedName();
    // The GUID serves as the link name, so changing it through setGuid changes the resulting
    // request path.
    String elementGuid = getGuid();
    return RequestPath.create()
            .forElement(getPid())
            .withLinkName(elementGuid)
            .withProcessName(processName)
            .toProcessRelativePath();
  }

}
