/*
 * Wraps a script step whose action info is a ScriptInfo; its summary map holds only the script
 * code, under "Code".
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.activity.ScriptInfo;
import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

/**
 * A process step
 *
 */
@SuppressWarnings("restriction")
public class DataWrapperStep extends DataWrapperElementWithAction<Script> {
  public DataWrapperStep(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
  }

  @Override
  protected ScriptInfo createActionInfo() {
    // The base class uses this object as the step's action info, and getCompleteInfo reads its
    // code.
    return new ScriptInfo(this);
  }

  @Override
  public void getCompleteInfo(Map<String, String> infoMap) {
    infoMap.put("Code", getActionInfo().getCode());
  }
}
