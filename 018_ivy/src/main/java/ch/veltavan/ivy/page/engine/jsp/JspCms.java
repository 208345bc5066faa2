/*
 * Wraps another content management system for JSP pages, passing every call straight to it except
 * the two co methods, which run the returned text through an embedded-script expander bound to the
 * current request. Expansion never throws: any failure, a missing request included, returns the
 * exception's localized message in place of the content.
 */
package ch.veltavan.ivy.page.engine.jsp;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.environment.Ivy;
import ch.veltavan.ivy.request.IProcessModelVersionRequest;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.dataclass.mapper.IvyScriptEngineMapper;
import ch.veltavan.ivy.scripting.expander.EmbeddedScriptExpanderFactory;
import ch.veltavan.ivy.scripting.expander.IEmbeddedScriptExpander;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public class JspCms implements IContentManagementSystem {

  private final IContentManagementSystem cms;

  /**
   * Null until the first expansion, then reused by every later co call on this instance.
   */
  private IEmbeddedScriptExpander macroExpander;

  public JspCms(IContentManagementSystem cms) {
    this.cms = cms;
  }

  @Override
  public String cr(String uri) {
    return cms.cr(uri);
  }

  @Override
  public ContentObject root() {
    return cms.root();
  }

  @Override
  public Optional<ContentObject> get(String uri) {
    return cms.get(uri);
  }

  @Override
  public Set<Locale> locales() {
    return cms.locales();
  }

  public ContentManagementSystem cms() {
    return cms;
  }

  @Override
  public void addListener(ContentManagementEventListener listener) {
    cms.addListener(listener);
  }

  @Override
  public void removeListener(ContentManagementEventListener listener) {
    cms.removeListener(listener);
  }

   /**
   * Get and expand a CMS value.
   *
   * This method is used by JSP pages. In order to make macro's work on JSP
   * we need to expand them in the case the value has a macro.
   */
  @Override
  public String co(final String uri) {
    // Content is fetched before the try in expand, so a failure in the wrapped lookup propagates
    // instead of being turned into text.
    final String content = this.cms.co(uri);
    return expand(content);
  }

  @Override
  public String co(String uri, List<Object> formatObjects) {
    final String content = this.cms.co(uri, formatObjects);
    return expand(content);
  }

  private String expand(String text) {
    try {
      IProcessModelVersionRequest request = Ivy.request();
      // Thrown only to reach the catch below, so a missing request yields the text "Request is
      // null." as content.
      if (request==null) {
        throw new NullPointerException("Request is null.");
      }
      if (this.macroExpander == null) {
        this.macroExpander = EmbeddedScriptExpanderFactory.createExpander();
      }
      return this.macroExpander.expandEmbeddedScripts(text, ((IIvyScriptContextRequest) request).getContext(null),
              IvyScriptEngineMapper.from(request.project()), 50);
    } catch (Exception ex) {
      // getLocalizedMessage can be null for an exception without a message, and that null is then
      // returned as content.
      return ex.getLocalizedMessage();
    }
  }

  /**
   * Locale-specific lookups return the wrapped content without macro expansion.
   */
  @Override
  public String coLocale(String uri, Locale locale) {
    return cms.coLocale(uri, locale);
  }

  @Override
  public String coLocale(String uri, String locale) {
    return cms.coLocale(uri, locale);
  }

}
