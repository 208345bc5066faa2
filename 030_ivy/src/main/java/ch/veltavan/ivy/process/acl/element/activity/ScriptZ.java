/*
 * Exposes a script element's mapping table and code, stored as two ZObject aspects, and a
 * run-as-system flag stored as a boolean string.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class ScriptZ extends ProcessElementZ implements Script
{

  public ScriptZ(ZObject object)
  {
    super(object);
  }

  @Override
  public String getCode()
  {
    // Builds the whole MappingCode from both aspects and returns only its code part.
    return getOutput().getCode();
  }

  @Override
  public void setCode(String ivyScript)
  {
    // Reads the current mappings, combines them with the new code and writes both aspects back, so
    // the mapping table is serialized again even when only the code changes.
    setOutput(getOutput().setCode(ivyScript)); 
  }

  @Override
  public MappingCode getOutput()
  {
    return new MappingCode(
            MappingsConverter.fromActionTableScript(findAspect(Aspects.ACTION_TABLE)),
            findAspect(Aspects.ACTION_CODE));
  }

  @Override
  public void setOutput(MappingCode actionScript)
  {
    setAspect(Aspects.ACTION_TABLE,MappingsConverter.toAspect(actionScript.getMappings()));
    setAspect(Aspects.ACTION_CODE,actionScript.getCode());
  }

  @Override
  public boolean isSudo()
  {
    // Boolean.valueOf yields true only for "true", ignoring case; a missing (null) or any other
    // value reads as false.
    return Boolean.valueOf(findAspect(Aspects.SECURITY));
  }

  @Override
  public void setSudo(boolean asSystem)
  {
    setAspect(Aspects.SECURITY, Boolean.toString(asSystem));
  }

}
