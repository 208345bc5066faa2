/*
 * Wraps a user dialog call node. Rich dialog info holds the target window, target display, dialog
 * id, start method and async flag, and the out-action info holds the code run after the call.
 * updateElement sets the element's own type and writes each dialog setting back with its current
 * value. It then marks whether the node sits in a user dialog process, updates the rich dialog
 * info and finally the actions. Pasting only recomputes that flag and the type.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.CopiedFields;
import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.internal.ActionInfo;
import ch.veltavan.ivy.datawrapper.internal.DatawrapperHelper;
import ch.veltavan.ivy.datawrapper.internal.RDOutActionInfo;
import ch.veltavan.ivy.datawrapper.internal.RichDialogInfo;
import ch.veltavan.ivy.process.IProcessConfigurator;
import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;

import java.util.Map;

public class DataWrapperRichDialog extends DataWrapperNode<DialogCall> {

  public static String PROPERTY_PROCESSMOD = "process_mod_property_id";
  private final IRichDialogInfo richDialogInfo;
  private IRDOutActionInfo outActionInfo;

  public DataWrapperRichDialog(ZObject _zObject, IIvyProject ivyProject) {
    super(_zObject, ivyProject);
    this.richDialogInfo = new RichDialogInfo(this);

    // Typed as IRDOutActionInfo, but updateElement casts it to ActionInfo. RDOutActionInfo has to
    // remain an ActionInfo subclass for that cast to work.
    this.outActionInfo = new RDOutActionInfo(this);
  }

  @Override
  public void updateElement(IProcessConfigurator configurator) {
    DatawrapperHelper.setOwnType(this.getZObject(), this.getZFacade(), this.getDefaultTypeName());

    // Each getter value is written back unchanged so that its setter applies it to the element.
    this.getRichDialogInfo().setTargetWindow(this.getRichDialogInfo().getTargetWindow());
    this.getRichDialogInfo().setTargetDisplay(this.getRichDialogInfo().getTargetDisplay());

    this.getRichDialogInfo().setRichDialogId(this.getRichDialogInfo().getRichDialogId());
    this.getRichDialogInfo().setStartMethod(this.getRichDialogInfo().getStartMethod());
    this.getRichDialogInfo().setAsync(this.getRichDialogInfo().isAsync());

    // Derived from the process kind of the element and recomputed on every update, and again on
    // paste, rather than stored once.
    this.getRichDialogInfo().setInnerRd(this.isInUserDialog());
    this.getRichDialogInfo().updateElement(configurator);

    // update actions
    ((ActionInfo)this.outActionInfo).updateElement(configurator);
  }

  private boolean isInUserDialog() {
    // For example, a node in a RICH_DIALOG or HTML_DIALOG process yields true, and any other kind
    // yields false.
    ProcessKind kind = ProcessKind.of(this.getRichDialogInfo().getZObject().getProcessKind());
    if (kind == ProcessKind.RICH_DIALOG || kind == ProcessKind.HTML_DIALOG) {
      return true;
    }
    return false;
  }

  @Override
  protected void updateElementPasted(IProcessConfigurator configurator, CopiedFields oldToNewPastedFields) {
    // No call to super.updateElementPasted and no action update: a paste only refreshes the inner
    // flag and the own type.
    this.getRichDialogInfo().setInnerRd(this.isInUserDialog());
    DatawrapperHelper.setOwnType(this.getZObject(), this.getZFacade(), this.getDefaultTypeName());
  }

  public IRichDialogInfo getRichDialogInfo() {
    return this.richDialogInfo;
  }
  
  public IRDOutActionInfo getOutActionInfo() {
    return this.outActionInfo;
  }

  @Override
  public void getCompleteInfo(Map<String,String> infoMap) {
	infoMap.put("Panel Name", this.getRichDialogInfo ().getPanelDisplayName ());
	infoMap.put("User Dialog", this.getRichDialogInfo ().getRichDialogId ());
	infoMap.put("Start Method", this.getRichDialogInfo ().getStartMethod ().getSignature());
  	infoMap.put("Code", this.getOutActionInfo ().getCode ());
  }

  @Override
  public void validate(IvyValidationEvent event, IvyValidationResult result){
    super.validate(event, result);
    richDialogInfo.validate(event, result);
    outActionInfo.validate(event, result);
  }
}
