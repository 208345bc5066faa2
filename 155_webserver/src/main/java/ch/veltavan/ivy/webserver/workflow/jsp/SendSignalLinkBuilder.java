/*
 * Builds a complete link to the signals page. It passes the code pattern as the useSignal
 * parameter, is titled with the raw code, and shows the pattern in single quotes.
 */
package ch.veltavan.ivy.webserver.workflow.jsp;

import ch.veltavan.ivy.process.model.value.SignalCode;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class SendSignalLinkBuilder
{
  private AnkerTagBuilder ankerTagBuilder;

  public SendSignalLinkBuilder(SignalCode pattern)
  {
    ankerTagBuilder = Wf.buildAnkerTag()
      .page("signals")
      .addQueryParam("useSignal", pattern)
      .title(pattern.getRawCode())
      .content("'"+pattern+"'");      
    
  }
  
  public void writeTo(JspWriter writer) throws IOException
  {
    // One call prints the whole element, because the content set in the constructor makes
    // TagBuilder close the tag.
    ankerTagBuilder.writeTo(writer);
  }
}
