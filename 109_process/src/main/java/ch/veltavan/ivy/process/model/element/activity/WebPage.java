package ch.veltavan.ivy.process.model.element.activity;

/**
 *  <p>A Web Page Element represents a screen that can be shown to interactive cases.</p>
 *  
 *  <p><strong>The WebPage element is deprecated and will be removed.</strong></p>
 */
@Deprecated(since = "10.0.0", forRemoval = true)
public interface WebPage extends Activity
{
  // marker interface
}
