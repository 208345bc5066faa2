/*
 * Checks that replacing a method's input parameter list with the same parameters in another order
 * keeps each parameter's description. Two parameters are added, the list is reversed, and the
 * descriptions must follow their parameters.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodDesc;
import ch.veltavan.ivy.dialog.configuration.iface.IUdMethodParameterDesc;
import ch.veltavan.ivy.dialog.configuration.iface.UdInterfacePartFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

class UserDialogMethodDescTest
{
  @Test
  void reorderedParametersKeepTheirDescriptions()
  {
    IUdMethodDesc method = UdInterfacePartFactory.createUnlinkedRdMethodDesc(true);
    method.addInputParameter("name", "String", "the name", Integer.MAX_VALUE);
    method.addInputParameter("age", "Integer", "the age", Integer.MAX_VALUE);
    List<IUdMethodParameterDesc> params = method.getInputParameterDescriptions();

    // Reversed order: age first, then name.
    method.setInputParameterDescriptions(List.of(params.get(1), params.get(0)));

    // Each description moves with its own parameter.
    assertEquals(List.of("the age", "the name"),
            method.getInputParameterDescriptions().stream().map(IUdMethodParameterDesc::getDescription).toList());
  }
}
