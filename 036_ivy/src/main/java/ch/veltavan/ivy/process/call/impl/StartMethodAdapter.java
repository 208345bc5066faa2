/*
 * Maps an engine sub-process start element to the published StartDescriptor and StartParameter
 * records. The name comes from the start's signature, description and tags from the start itself,
 * and the input and output parameters are mapped one to one in signature order.
 */
package ch.veltavan.ivy.process.call.impl;

import ch.veltavan.ivy.process.call.StartDescriptor;
import ch.veltavan.ivy.process.call.StartParameter;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

/**
 * removes engine dependencies and adapt to external published interfaces
 */
class StartMethodAdapter
{
  static StartDescriptor toStartMethod(CallSubStart start)
  {
    var signature = start.getSignature();
    return new DefaultStartDescriptor(
            signature.getName(),
            start.getDescription(),
            toParameters(signature.getInputParameters()),
            toParameters(signature.getOutputParameters()),
            start.getTags().toList());
  }

  private static List<StartParameter> toParameters(List<VariableDesc> vars)
  {
    // Stream.toList returns an unmodifiable list.
    return vars.stream()
            .map(StartMethodAdapter::toParam)
            .toList();
  }

  private static StartParameter toParam(VariableDesc desc)
  {
    // The type is kept only as its name string, so the descriptor holds no engine type objects.
    return new DefaultStartParameter(desc.getName(), desc.getType().getName(), desc.getInfo().getDescription());
  }
}
