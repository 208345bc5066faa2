/*
 * Runs the JSF file converter on XHTML held in memory to check that tag, attribute and EL function
 * renames match only whole names. panelGrid survives a panel rename, widgetVarOf survives a
 * widgetVar rename, and an attribute holding escaped ampersands comes back unchanged. convert
 * wraps the text in a proxied file that serves it and captures what the converter writes.
 */
package ch.veltavan.ivy.designer.project.internal.convert.jsf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.designer.project.restricted.convert.NullIvyProjectConverterLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;

class JsfFileTest
{
  /**
   * Binds the h and p prefixes to the JSF HTML and PrimeFaces namespaces. Every sample begins with
   * this tag and ends with </h:body>.
   */
  private static final String HEAD = "<h:body xmlns:h=\"http://xmlns.jcp.org/jsf/html\" xmlns:p=\"http://primefaces.org/ui\">\n";

  @Test
  void tagRenameKeepsLongerTagNames() throws Exception
  {
    var refactorings = JsfRefactorings.builder()
            .rename(Tag.tag(TagLibrary.PRIMEFACES, "panel"), "card")
            .toJsfRefactorings();

    // The inner panelGrid shares the panel prefix of its name, yet only the outer opening and
    // closing tags are expected to change.
    String converted = convert(HEAD + "<p:panel><p:panelGrid columns=\"2\"/></p:panel>\n</h:body>", refactorings);

    assertEquals(HEAD + "<p:card><p:panelGrid columns=\"2\"/></p:card>\n</h:body>", converted);
  }

  @Test
  void attributeRenameKeepsTagsWithLongerNames() throws Exception
  {
    var refactorings = JsfRefactorings.builder()
            .rename(Attribute.attribute(Tag.tag(TagLibrary.PRIMEFACES, "panel"), "header"), "title")
            .toJsfRefactorings();

    // Both tags carry header, and only the one on panel is expected to become title.
    String converted = convert(HEAD + "<p:panel header=\"a\"><p:panelGrid header=\"b\"/></p:panel>\n</h:body>", refactorings);

    assertEquals(HEAD + "<p:panel title=\"a\"><p:panelGrid header=\"b\"/></p:panel>\n</h:body>", converted);
  }

  @Test
  void elFunctionRenameKeepsLongerFunctionNames() throws Exception
  {
    String xhtml = HEAD + "<h:outputText value=\"#{p:widgetVar('dlg')} #{p:widgetVarOf('dlg')}\"/>\n</h:body>";

    String converted = convert(xhtml, widgetVarRename());

    // p:widgetVar('dlg') becomes p:resolveWidgetVar('dlg', view), while p:widgetVarOf('dlg') stays
    // as it is.
    assertEquals(HEAD + "<h:outputText value=\"#{p:resolveWidgetVar('dlg', view)} #{p:widgetVarOf('dlg')}\"/>\n</h:body>", converted);
  }

  @Test
  void attributeWithEscapedCharactersIsNotCorrupted() throws Exception
  {
    // &amp;&amp; is the escaped form of &&. The attribute also holds p:widgetVar, yet the expected
    // result is the input unchanged.
    String xhtml = HEAD + "<h:outputText rendered=\"#{a &amp;&amp; p:widgetVar('dlg') != null}\" value=\"x\"/>\n</h:body>";

    String converted = convert(xhtml, widgetVarRename());

    assertEquals(xhtml, converted);
  }

  /**
   * Shared by both EL tests. Their expected outputs show ", view" added after the call's existing
   * arguments.
   */
  private static JsfRefactorings widgetVarRename()
  {
    return JsfRefactorings.builder()
            .renameElFunction("widgetVar", "resolveWidgetVar", ", view", "", "Replace p:widgetVar")
            .toJsfRefactorings();
  }

  private static String convert(String content, JsfRefactorings refactorings) throws Exception
  {
    // Starts as the input, so a converter that writes nothing returns the text unchanged.
    var saved = new AtomicReference<String>(content);
    IFile file = (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] {IFile.class},
            (proxy, method, args) -> {
              switch (method.getName())
              {
                case "getContents":
                  // A new stream on each call, so every read sees the whole page.
                  return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
                case "setContents":
                  // The written stream is read in full and decoded as UTF-8, the charset used for
                  // the input.
                  saved.set(new String(((InputStream) args[0]).readAllBytes(), StandardCharsets.UTF_8));
                  return null;
                case "getProjectRelativePath":
                case "getFullPath":
                  // Both path calls give the same web page path.
                  return IPath.fromPortableString("webContent/view.xhtml");
                default:
                  // Any other file call fails with the method's name.
                  throw new UnsupportedOperationException(method.getName());
              }
            });
    new JsfFile(file, new NullIvyProjectConverterLog(), refactorings).convert();
    return saved.get();
  }
}
