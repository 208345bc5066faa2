/*
 * Configures dialog start elements from the creation mapping params that a process configurator
 * holds, and reports each start's signature for info display. updateElement passes the
 * configurator's params to setupNewProcessStart. That method writes the signature, the parameter
 * mappings, the result mappings and the shape label onto the wrapped start element. The two nested
 * subclasses bind the element type to HTML dialog method starts and HTML dialog starts. They
 * differ only in the info key ("Method" or "StartMethod") under which the signature with its
 * return type is stored.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.dialog.DialogStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogMethodStart;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Map;

public abstract class AbstractDataWrapperUserDialogMethodStart<S extends DialogStart> extends DataWrapperNode<S>
{
  protected AbstractDataWrapperUserDialogMethodStart(S element, IIvyProject ivyProject) {
    super(element, ivyProject);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    setupNewProcessStart(configurator.getProcessCreationMappingParams());
  }

  /**
   * When the configurator has no creation params, the element is left as it is; nothing is reset
   * or cleared.
   */
  private final void setupNewProcessStart(ProcessCreationMappingParams mappingParams) {
    if (mappingParams == null) {
      return;
    }
    S start = getElement();
    start.setSignature(mappingParams.getSignature());
    // The callee parameter mappings are wrapped first into Mappings and then into MappingCode; the
    // result mappings get the same wrapping below.
    MappingCode paramMappings = new MappingCode(new Mappings(mappingParams.getCalleeParamMappings()));
    start.setParameterMappings(paramMappings);
    MappingCode resultMappings = new MappingCode(new Mappings(mappingParams.getCalleeResultMappings()));
    start.setResultMappings(resultMappings);
    // The label is taken from the same signature that was just set, so the shape shows the
    // simple-name form of the new signature.
    start.getShape().getLabel().setText(mappingParams.getSignature().toSimpleNameSignature());
  }
  
  public static class DataWrapperUserDialogMethodStart extends AbstractDataWrapperUserDialogMethodStart<HtmlDialogMethodStart>
  {
    public DataWrapperUserDialogMethodStart(HtmlDialogMethodStart methodStart, IIvyProject ivyProject) {
      super(methodStart, ivyProject);
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap) {
      infoMap.put("Method", getElement().getSignature().toSimpleNameSignatureWithReturn());
    }
  }
  
  public static class DataWrapperUserDialogInitStart extends AbstractDataWrapperUserDialogMethodStart<HtmlDialogStart>
  {
    public DataWrapperUserDialogInitStart(HtmlDialogStart dialogStart, IIvyProject ivyProject) {
      super(dialogStart, ivyProject);
    }

    @Override
    public void getCompleteInfo(Map<String, String> infoMap) {
      infoMap.put("StartMethod", getElement().getSignature().toSimpleNameSignatureWithReturn());
    }
  }
}
