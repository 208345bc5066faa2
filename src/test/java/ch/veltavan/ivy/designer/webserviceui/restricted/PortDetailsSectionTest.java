/*
 * Checks that the port details section shows the endpoint of the newly selected port. This must
 * hold even when that port has the same name as the port shown before. Ports are dynamic proxies
 * with fixed answers, and the shown value is read from the EndpointComposite found in the shell's
 * widget tree.
 */
package ch.veltavan.ivy.designer.webserviceui.restricted;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.veltavan.ivy.designer.ui.editor.IModifyable;
import ch.veltavan.ivy.webservice.datamodel.IWebServicePort;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Selecting another web-service client shows the endpoint of that client's port, not of the port shown before.
 * Needs an X display, e.g. Xvfb: DISPLAY set.
 */
class PortDetailsSectionTest
{
  @Test
  void otherClientShowsItsOwnPortEndpoint()
  {
    // Without an X display the test is skipped.
    assumeTrue(System.getenv("DISPLAY") != null, "no X display");
    Shell shell = new Shell(Display.getDefault());
    try
    {
      // A stub that always allows changes.
      var section = new PortDetailsSection(shell, new IModifyable()
        {
          @Override
          public boolean canModify()
          {
            return true;
          }

          @Override
          public boolean isImmutable()
          {
            return false;
          }
        });
      // Both ports share the name BankPort and differ only in the endpoint, so the section cannot
      // go by the name.
      section.selectionChanged(List.of(port("BankPort", "http://first/bank")));
      section.selectionChanged(List.of(port("BankPort", "http://second/bank")));
      // The default endpoint field must show the second port's URL.
      assertEquals("http://second/bank", endpoints(shell).defaultEndpointText.getText());
    }
    finally
    {
      shell.dispose();
    }
  }

  /**
   * The proxy answers only name, default endpoint, an empty fallback list, hashCode and equals.
   * Any other call throws, so the test fails if the section asks for more. hashCode and equals go
   * by identity, so two ports with the same name still differ.
   */
  private static IWebServicePort port(String name, String endpoint)
  {
    return (IWebServicePort) Proxy.newProxyInstance(IWebServicePort.class.getClassLoader(),
            new Class<?>[] {IWebServicePort.class}, (proxy, method, args) -> switch (method.getName())
            {
              case "getName" -> name;
              case "getDefaultEndpoint" -> endpoint;
              case "getFallbackEndpoints" -> List.of();
              case "hashCode" -> System.identityHashCode(proxy);
              case "equals" -> proxy == args[0];
              default -> throw new UnsupportedOperationException(method.getName());
            });
  }

  /**
   * Depth-first search of the widget tree for the first EndpointComposite, or null if there is
   * none.
   */
  private static EndpointComposite endpoints(Control control)
  {
    if (control instanceof EndpointComposite endpoints)
    {
      return endpoints;
    }
    if (control instanceof Composite composite)
    {
      return Arrays.stream(composite.getChildren()).map(PortDetailsSectionTest::endpoints).filter(Objects::nonNull)
              .findFirst().orElse(null);
    }
    return null;
  }
}
