package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.WebPaged;
import ch.veltavan.ivy.process.model.element.event.start.ProtectedActivity;

import java.util.List;

/**
 *  <p>A Web Page Element represents a screen that can be shown to interactive cases.</p>
 *  
 *  <p><strong>The WebPage element is deprecated and will be removed.</strong></p>
 */
@Deprecated(since = "10.0.0", forRemoval = true)
public interface WebPage extends Activity, WebPaged, ProtectedActivity
{
  /**
   * User defined outgoing links of the web page.
   * @return a list of user defined outgoing links
   */
  List<String> getOutLinks();

  /**
   * Sets user defined outgoing links of the web page.
   * @param outLinks the new user defined links
   */
  void setOutLinks(List<String> outLinks);
}
