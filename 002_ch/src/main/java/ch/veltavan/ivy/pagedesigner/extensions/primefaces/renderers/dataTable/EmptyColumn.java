/*
 * Column shown when a data table defines no columns: its header text is a non-breaking-space
 * entity, and encodeAll writes a grey inline style attribute and a fixed notice text in place of
 * any cell content.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.primefaces.component.column.Column;

public class EmptyColumn extends Column
{

  public EmptyColumn()
  {
    this.setHeaderText("&nbsp;");
  }
  
  @Override
  public void encodeAll(FacesContext facesContext) throws IOException
  {
    ResponseWriter writer = facesContext.getResponseWriter();
    writer.writeAttribute("style","text-align:left;font-family:Arial;font-size:14px;font-weight:200;margin:0px !important;line-height:16px;padding:2px 4px!important; color:silver;", null);
    writer.write("No column is defined in data table");
  }
}
