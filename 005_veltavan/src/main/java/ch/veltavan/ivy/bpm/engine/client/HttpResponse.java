package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * content, response and session never return null. redirectLocation returns null when no redirect
 * was produced, and also when redirects were followed because HttpRequestBuilder.disable() was not
 * called.
 */
@PublicAPI
public interface HttpResponse {

  /**
   * The response body as string.
   * You must activate HTML in the {@link HttpRequestBuilder#post()} method if you want to get the response body.
   *
   * @return the result. Never <code>null</code>
   */
  @PublicAPI
  String content();

  /**
   * The HTTP redirect URL. You must disable redirects by calling {@link HttpRequestBuilder#disable()} otherwise {@link BpmClient} automatically redirects
   * and you will never see the redirect URL.
   * <p/>
   * Please keep in mind that if the request doesn't produce a redirect instruction this will return <code>null</code>.
   *
   * @return the result. Could be <code>null</code>
   */
  @PublicAPI
  String redirectLocation();

  /**
   * Http Response. You must activate HTML in the {@link HttpRequestBuilder#post()} method if you want to get the response object.
   *
   * @return the result. Never <code>null</code>
   */
  @PublicAPI
  HttpServletResponse response();

  /**
   * The http session you might use for your assertions.
   *
   * @return the result. Never <code>null</code>
   */
  @PublicAPI
  HttpSession session();
}
