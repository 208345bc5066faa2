/*
 * Checks how parameter elements are built from a bound call expression that passes fewer arguments
 * than the method declares. A method start with one String parameter name is described and matched
 * against "start()". Every declared parameter still gets an element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.parameter.ParameterElement;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.InterfaceMethod;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.MethodParameter;
import ch.veltavan.ivy.dialog.configuration.internal.descriptor.UserDialogMethodDesc;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A bound expression with fewer arguments than the method declares, e.g. "start()" for start(String name). */
class LogicParametersUtilsTest
{
  @Test
  void declaredParameterWithoutArgumentGetsEmptyContent()
  {
    // Builds start(String name) by hand.
    InterfaceMethod method = new InterfaceMethod();
    method.setName("start");
    MethodParameter name = new MethodParameter();
    name.setName("name");
    name.setParameterType("String");
    method.getInputParameters().add(name);

    // The expression has no arguments at all.
    List<ParameterElement> elements = LogicParametersUtils.createParameterElementsFrom("start()",
            UserDialogMethodDesc.create(null, method, true));

    assertEquals(1, elements.size());
    assertEquals("name", elements.get(0).getName());
    // The missing argument becomes an empty string.
    assertEquals("", elements.get(0).getValue());
  }
}
