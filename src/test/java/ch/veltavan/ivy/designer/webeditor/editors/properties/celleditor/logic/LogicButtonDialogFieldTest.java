/*
 * Checks that three kinds of button dialog fields accept an element context set right after they
 * are made, before their smart buttons exist.
 */
package ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.logic;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.lang.reflect.Proxy;

import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.startmethod.StartMethodButtonDialogField;
import ch.veltavan.ivy.designer.webeditor.editors.properties.celleditor.string.StringButtonDialogField;

import org.eclipse.jst.pagedesigner.editors.properties.IPropertyPageDescriptor;
import org.junit.jupiter.api.Test;

/** An element context set before the smart buttons are made is ignored. */
class LogicButtonDialogFieldTest
{
  /**
   * The proxy answers "action" to every method, so the descriptor names the action attribute.
   */
  private static IPropertyPageDescriptor attribute()
  {
    return (IPropertyPageDescriptor) Proxy.newProxyInstance(IPropertyPageDescriptor.class.getClassLoader(),
            new Class<?>[] {IPropertyPageDescriptor.class}, (proxy, method, args) -> "action");
  }

  @Test
  void contextBeforeButtonsIsIgnored()
  {
    // Nulls are passed right after construction; the call must not throw on any of the three
    // fields.
    assertDoesNotThrow(() -> new LogicButtonDialogField(attribute()).setElementContext(null, null));
    assertDoesNotThrow(() -> new StartMethodButtonDialogField(attribute()).setElementContext(null, null));
    assertDoesNotThrow(() -> new StringButtonDialogField(attribute()).setElementContext(null, null));
  }
}
