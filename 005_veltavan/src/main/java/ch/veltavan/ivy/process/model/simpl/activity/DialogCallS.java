/*
 * Maps a dialog call node's target dialog, input parameters and output mapping onto its config(),
 * reading and writing each property under one string key.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.DialogCall;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class DialogCallS extends NodeS implements DialogCall
{
  public DialogCallS(ProcessNode node) {
    super(node);
  }

  @Override
  public UserDialogStart getTargetDialog() {
    return config().read("dialog");
  }

  @Override
  public void setTargetDialog(UserDialogStart target) {
    config().write("dialog", target);
  }

  /**
   * Parameters are kept under the key "call", the same key UserTaskS and ProcessCallS use for
   * their parameter mapping.
   */
  @Override
  public MappingCode getParameters() {
    return config().read("call");
  }

  @Override
  public void setParameters(MappingCode mappingCode) {
    config().write("call", mappingCode);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

}
