package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ExceptionCaller;
import ch.veltavan.ivy.process.model.element.Tagable;
import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedActivity;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;

import java.util.List;

/**
 * A web page
 */
public interface WebPage extends Activity, WebPaged,
  ProtectedActivity, ExceptionCaller, Tagable {
  
  /**
   * The outgoing links from the web page.
   * @return a list of outgoing links as defined in the html page.
   * @see WebPage#getOutLinks()
   */
  List<RequestPath> getProcessOutLinks();
  
  /**
   * User defined outgoing links of the web page.
   * @return a list of user defined outgoing links
   */
  List<String> getOutLinks();
  
  /**
   * Sets user defined outgoing links of the web page.<br>
   * @param outLinks the new user defined links
   */
  void setOutLinks(List<String> outLinks);
}
