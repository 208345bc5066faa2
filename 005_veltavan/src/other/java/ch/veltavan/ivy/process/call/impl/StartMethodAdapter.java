/*
 * Turns a CallSubStart element into a StartDescriptor. The signature supplies the name and the
 * input and output parameters. The element supplies the description, tags and icon. Each
 * VariableDesc becomes a parameter with name, type name and description.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.StartParameter;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

public class StartMethodAdapter {

  public static StartDescriptor toStartMethod(CallSubStart start) {
    var signature = start.getSignature();
    return new DefaultStartDescriptor(
            signature.getName(),
            start.getDescription(),
            toParameters(signature.getInputParameters()),
            toParameters(signature.getOutputParameters()),
            start.getTags().toList(),
            start.getShape().getCustomSymbol()
                    .filter(uri -> "res".equals(uri.getScheme())) // only icons with the res scheme
    );
  }

  private static List<StartParameter> toParameters(List<VariableDesc> vars) {
    // Stream.toList keeps declaration order and yields an unmodifiable list.
    return vars.stream().map(StartMethodAdapter::toParam).toList();
  }

  private static StartParameter toParam(VariableDesc desc) {
    return new DefaultStartParameter(desc.getName(), desc.getType().getName(), desc.getInfo().getDescription());
  }

}
