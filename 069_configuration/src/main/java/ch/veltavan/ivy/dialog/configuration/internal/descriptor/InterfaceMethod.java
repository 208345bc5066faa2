/*
 * Mutable holder for a dialog method's name and its ordered input and output parameters. The
 * getters return the live lists, so UserDialogMethodDesc edits them in place.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import java.util.ArrayList;
import java.util.List;

public class InterfaceMethod {

  private String name;
  private final List<MethodParameter> inputParameters = new ArrayList<>();
  private final List<MethodParameter> outputParameters = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<MethodParameter> getInputParameters() {
    return inputParameters;
  }

  public List<MethodParameter> getOutputParameters() {
    return outputParameters;
  }

  @Override
  public String toString() {
    return "InterfaceMethod[name=" + name + ", inputParams=" + inputParameters + ", outputParams=" + outputParameters + "]";
  }
}
