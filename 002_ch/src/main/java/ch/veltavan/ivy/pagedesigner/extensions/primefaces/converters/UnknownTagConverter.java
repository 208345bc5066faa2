/*
 * Fallback converter that renders any tag it hosts as a grey, dashed-bordered button labelled with
 * the tag's node name, so an unsupported tag stays visible.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import org.eclipse.jst.pagedesigner.converter.AbstractTagConverter;
import org.w3c.dom.Element;

public class UnknownTagConverter extends AbstractTagConverter
{

  public UnknownTagConverter(Element host)
  {
    super(host);
  }

  

  @Override
  protected Element doConvertRefresh()
  {
    Element hostElement = getDestDocument().createElement("input");
    StringBuilder style = new StringBuilder();
    style.append("border:1px dashed #757575;");
    style.append("background:white;");
    style.append("font-family:Arial,Helvetica,Geneva,sans-serif;");
    style.append("color:#757575;");
    hostElement.setAttribute("style", style.toString());
    // The full node name is used with its prefix, e.g. "p:chart" is shown as "p:chart".
    hostElement.setAttribute("value", getHostElement().getNodeName());
    hostElement.setAttribute("type", "button");
    return hostElement;
  }



  @Override
  public boolean isMultiLevel()
  {
    return true;
  }

  @Override
  public boolean isWidget()
  {
    return false;
  }

}
