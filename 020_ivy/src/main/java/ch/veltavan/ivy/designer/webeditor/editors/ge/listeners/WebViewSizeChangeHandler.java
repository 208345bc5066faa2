/*
 * Lets a page loaded in a JavaFX WebView react to size changes by firing a jQuery window resize
 * event whenever the view's width or height changes.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.listeners;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.web.WebView;

/**
 * WebViewSizeChangeHandler is used to handle size change of FX WebView by triggering a resize event in the loaded page.
 */
public final class WebViewSizeChangeHandler implements ChangeListener<Number>
{
  private WebView fWebView;
  
  public static void handle(WebView webView)
  {
    // The new instance stays reachable through the two property listeners it registers, so callers
    // need not keep it.
    new WebViewSizeChangeHandler(webView);
  }

  private WebViewSizeChangeHandler(WebView webView)
  {
    fWebView = webView;
    fWebView.widthProperty().addListener(this);
    fWebView.heightProperty().addListener(this);
  }

  @Override
  public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, Number newValue)
  {
    // Pages without jQuery are skipped, since the script relies on $.
    if (JSObjectOperator.isJQueryAvailable(fWebView.getEngine()))
    {
      fWebView.getEngine().executeScript("$(window).trigger('resize')");
    }
  }
}
