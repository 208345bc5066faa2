/*
 * Checks that the web method source generated for a webservice start element escapes description
 * text inside Java string literals. Each test builds the start as a dynamic proxy that answers
 * only the signature, description and exception lookups. It then runs StartMethodGenerator into a
 * StringBuilder and searches the generated source for the escaped literal, printing the whole
 * source on failure.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;
import ch.veltavan.ivy.process.model.value.scripting.VariableInfo;

class WebserviceSourceGeneratorTest
{
  @Test
  void parameterDescriptionIsEscapedInTheDocumentationLiteral()
  {
    // The parameter description holds a line break and double quotes; the expected output turns
    // the break into a blank and each quote into a backslash and a quote.
    var param = new VariableDesc("text", "java.lang.String", new VariableInfo("first\nsecond \"quoted\""));
    var signature = new CallSignature("call", List.of(param), List.of());
    // Every method other than the three named returns null, so this input exercises only those
    // lookups.
    var start = (WebserviceStart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebserviceStart.class},
            (proxy, method, args) -> switch (method.getName())
            {
              case "getSignature" -> signature;
              case "getDescription" -> "";
              case "getUserDefinedException" -> WebserviceProcessException.INACTIVE;
              default -> null;
            });
    var source = new StringBuilder();
    new WebserviceSourceGenerator.StartMethodGenerator(source).appendWebMethod(start);
    assertTrue(source.toString().contains("\"; input parameters: [text: first second \\\"quoted\\\"]\")\n"), source.toString());
  }

  @Test
  void startDescriptionIsEscapedInTheDocumentationLiteral()
  {
    var signature = new CallSignature("call", List.of(), List.of());
    var start = (WebserviceStart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebserviceStart.class},
            (proxy, method, args) -> switch (method.getName())
            {
              case "getSignature" -> signature;
              // Here the start's own description carries the quotes, and it must appear escaped on
              // its own literal line.
              case "getDescription" -> "say \"hi\"";
              case "getUserDefinedException" -> WebserviceProcessException.INACTIVE;
              default -> null;
            });
    var source = new StringBuilder();
    new WebserviceSourceGenerator.StartMethodGenerator(source).appendWebMethod(start);
    assertTrue(source.toString().contains("     \"say \\\"hi\\\"\")\n"), source.toString());
  }
}
