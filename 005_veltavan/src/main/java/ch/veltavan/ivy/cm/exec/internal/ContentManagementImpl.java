/*
 * Wraps one CMS and answers content lookups for it. Each lookup builds a fresh
 * ContentObjectFinder, which may pull objects from several related CMSs, and hands the matches to
 * a value resolver or returns the first. Equality and hashing depend only on the wrapped CMS.
 */
package ch.veltavan.ivy.cm.exec.internal;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentResolver;
import ch.veltavan.ivy.cm.exec.ReferenceResolver;
import ch.veltavan.ivy.cm.exec.ResolvedValues;

import java.util.Objects;
import java.util.Optional;

public class ContentManagementImpl implements ContentManagement {

  private final ContentManagementSystem cms;

  public ContentManagementImpl(ContentManagementSystem cms) {
    this.cms = cms;
  }

  @Override
  public ContentObjectValueResolverImpl findValue(ContentObject co) {
    return findValue(co.uri());
  }

  @Override
  public ContentObjectValueResolverImpl findValue(String uri) {
    // Nothing is cached here, so every call walks the CMS lookup chain again.
    var cos = new ContentObjectFinder(cms).find(uri);
    return new ContentObjectValueResolverImpl(cos);
  }

  @Override
  public ContentResolver content(String uri) {
    return new ContentResolverImpl(this, uri);
  }

  @Override
  public ReferenceResolver reference(String uri) {
    // When a ResolvedValues scope is active on this thread, references resolve against it;
    // otherwise a plain resolver bound to this instance is used.
    return ResolvedValues.currentActive()
            .map(resolvedValues -> (ReferenceResolver)new ResolvedValueReferenceResolver(this, uri, resolvedValues))
            .orElseGet(() -> new ReferenceResolverImpl(this, uri));
  }

  @Override
  public Optional<ContentObject> findObject(String uri) {
    var cos = new ContentObjectFinder(cms).find(uri);
    if (cos.isEmpty()) {
      return Optional.empty();
    }
    // The first match wins; for a project CMS the finder lists the application CMS before any
    // project, so application content overrides project content.
    return Optional.of(cos.getFirst());
  }

  @Override
  public int hashCode() {
    // Returns 0 for a null CMS, which agrees with equals, where two null CMSs are equal.
    if (cms == null) {
      return 0;
    }
    return cms.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Uses an exact class check, so a subclass instance is never equal to this class.
    if (obj == null || obj.getClass() != ContentManagementImpl.class) {
      return false;
    }
    var other = (ContentManagementImpl) obj;
    return Objects.equals(cms, other.cms);
  }
}
