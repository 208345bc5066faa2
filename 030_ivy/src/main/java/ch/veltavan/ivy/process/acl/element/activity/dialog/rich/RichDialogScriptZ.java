/*
 * Maps a rich dialog script activity onto three aspects of the wrapped ZObject. ACTION_CODE holds
 * the script text, while ACTION_TABLE and PANEL_TABLE hold the output and panel mappings as
 * scripts that MappingsConverter translates in both directions.
 */
package ch.veltavan.ivy.process.acl.element.activity.dialog.rich;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.activity.ActivityZ;
import ch.veltavan.ivy.process.acl.element.value.MappingsConverter;
import ch.veltavan.ivy.process.model.element.activity.dialog.rich.RichDialogScript;
import ch.veltavan.ivy.process.model.element.value.Mappings;

public class RichDialogScriptZ extends ActivityZ implements RichDialogScript
{

  public RichDialogScriptZ(ZObject object)
  {
    super(object);
  }

  @Override
  public void setCode(String ivyScript)
  {
    setAspect(Aspects.ACTION_CODE, ivyScript);
  }

  @Override
  public String getCode()
  {
    return findAspect(Aspects.ACTION_CODE);
  }

  @Override
  public void setOutputMappings(Mappings mappings)
  {
    setAspect(Aspects.ACTION_TABLE, MappingsConverter.toAspect(mappings));
  }

  @Override
  public Mappings getOutputMappings()
  {
    String mappingScript = findAspect(Aspects.ACTION_TABLE);
    return MappingsConverter.fromActionTableScript(mappingScript);
  }

  @Override
  public Mappings getPanelMappings()
  {
    // Panel mappings use the same script format as the output mappings and differ only in the
    // aspect they are stored under.
    String mappingScript = findAspect(Aspects.PANEL_TABLE);
    return MappingsConverter.fromActionTableScript(mappingScript);
  }

  @Override
  public void setPanelMappings(Mappings mappings)
  {
    setAspect(Aspects.PANEL_TABLE, MappingsConverter.toAspect(mappings));
  }
}
