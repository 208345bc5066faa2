/*
 * Script node whose code lives inside its output MappingCode, so getCode and setCode work through
 * getOutput rather than a key of their own.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.Script;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class ScriptS extends NodeS implements Script
{

  public ScriptS(ProcessNode node) {
    super(node);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }

  /**
   * Writes the MappingCode returned by setCode back with setOutput, and a null from getOutput
   * makes this throw NullPointerException.
   */
  @Override
  public void setCode(String ivyScript) {
    setOutput(getOutput().setCode(ivyScript));
  }

  @Override
  public String getCode() {
    return getOutput().getCode();
  }

  @Override
  public boolean isSudo() {
    return config().readBool("sudo");
  }

  @Override
  public void setSudo(boolean asSystem) {
    config().write("sudo", asSystem);
  }

}
