/*
 * Adapts a legacy ZObject as a split gateway. Its output mapping is stored across two legacy
 * aspects, the action table for the mappings and the action code for the script, and getOutput
 * recombines both.
 */
package ch.veltavan.ivy.process.acl.element.gateway;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.gateway.Split;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class SplitZ extends ProcessElementZ implements Split
{

  public SplitZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public void setOutput(MappingCode raw)
  {
    // Mappings and code go into separate aspects; getOutput reads both back into one MappingCode.
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(raw.getMappings()));
    setAspect(Aspects.ACTION_CODE, raw.getCode());
  }

  @Override
  public MappingCode getOutput()
  {
    return new MappingCode(
     MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
     findAspect(Aspects.ACTION_CODE)
    );
  }

}
