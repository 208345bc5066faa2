/*
 * Cookie store that clears the secure flag of BasicClientCookie instances before storing them, so
 * cookies set over HTTPS are also sent on plain HTTP requests; other cookie types are stored
 * unchanged.
 */
package ch.veltavan.ivy.system.email.internal.convert;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

class IgnoreSecureCookieStore extends BasicCookieStore {

  @Override
  public void addCookie(Cookie cookieOriginal) {
    if (cookieOriginal instanceof BasicClientCookie) {
      BasicClientCookie cookie = (BasicClientCookie) cookieOriginal;
      if (cookie.isSecure()) {
        cookie.setSecure(false);
      }
      super.addCookie(cookie);
    } else {
      super.addCookie(cookieOriginal);
    }
  }
}
