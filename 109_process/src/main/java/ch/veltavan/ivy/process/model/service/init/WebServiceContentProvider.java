/*
 * Seeds a web service process with a start event linked to an end event. It also names the web
 * service after the process: the namespace given to the constructor, plus the process name reduced
 * to identifier characters. The start is filled with default inscription values before that name
 * is set on its web-service process.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.model.WebserviceProcess;
import ch.veltavan.ivy.process.model.diagram.Diagram;
import ch.veltavan.ivy.process.model.diagram.shape.DiagramShape;
import ch.veltavan.ivy.process.model.element.event.end.WebserviceEnd;
import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.service.defaults.DefaultInscriptionService;
import ch.veltavan.ivy.process.model.value.scripting.QualifiedType;

public class WebServiceContentProvider extends DefaultContentProvider
{
  private final String namespace;

  public WebServiceContentProvider(String namespace)
  {
    super(ProcessKind.WEB_SERVICE);
    this.namespace = namespace;
  }

  @Override
  public void addDefaultContent(Diagram diagram)
  {
    DiagramShape start = diagram.add().shape(WebserviceStart.class).at(DefaultPositions.START);
    WebserviceStart element = (WebserviceStart) start.getElement();
    DefaultInscriptionService.setDefaultValues(element);

    // For example, a process named "Prüf Order-2" gives the simple name "PrufOrder2". It is
    // qualified by the namespace, which is empty unless DefaultProcessContent was given one.
    QualifiedType wsName = new QualifiedType(namespace, makeIdentifier(diagram.getProcess().getName()));
    WebserviceProcess wsProc = element.getWebServiceProcess();
    wsProc.setWebserviceName(wsName);

    DiagramShape end = diagram.add().shape(WebserviceEnd.class).at(DefaultPositions.END_FAR);
    start.edges().connectTo(end);
  }

  /**
   * Builds the name one character at a time. ASCII letters, digits and underscore are kept as they
   * are. German umlauts (ä, ö, ü in both cases) become their base letters. Every other character
   * is dropped, including spaces, hyphens, ß and other accented letters. A name made only of
   * dropped characters yields an empty string, and a leading digit is kept.
   */
  private static String makeIdentifier(String in)
  {
    StringBuilder buf = new StringBuilder();
    for (int idx = 0; idx < in.length(); idx++)
    {
      char ch = in.charAt(idx);
      // The ranges test plain ASCII code points, so letters outside a–z and A–Z never match here.
      if ('a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z' || '0' <= ch && ch <= '9' || '_' == ch)
      {
        buf.append(ch);
      }
      else if ('ä' == ch) buf.append("a");
      else if ('Ä' == ch) buf.append("A");
      else if ('ö' == ch) buf.append("o");
      else if ('Ö' == ch) buf.append("O");
      else if ('ü' == ch) buf.append("u");
      else if ('Ü' == ch) buf.append("U");
    }
    return buf.toString();
  }
}
