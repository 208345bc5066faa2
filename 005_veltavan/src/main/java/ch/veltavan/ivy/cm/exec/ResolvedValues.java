/*
 * Collects, per request, the content values that rendered output links to, giving each a generated
 * id and rendering the link through a LinkRenderer. link registers a value on first use and reuses
 * its id afterwards. all() returns the values in first-link order. currentActive exposes the
 * request's instance only when it was created active.
 */
package ch.veltavan.ivy.cm.exec;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.di.scope.IvyRequestScoped;
import ch.veltavan.ivy.cm.ContentObjectValue;

import com.google.inject.OutOfScopeException;
import com.google.inject.ProvisionException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

@IvyRequestScoped
public class ResolvedValues {

  public static record ResolvedValue(String id, ContentObjectValue value) {}

  public static interface LinkRenderer {
    String render(String id);
  }

  private final Map<ContentObjectValue, ResolvedValue> values = new LinkedHashMap<>();
  private final boolean active;
  private final LinkRenderer linkRenderer;

  public ResolvedValues() {
    this(false, null);
  }
  public ResolvedValues(boolean active, LinkRenderer linkRenderer) {
    this.active = active;
    this.linkRenderer = linkRenderer;
  }

  public String link(ContentObjectValue value) {
    // computeIfAbsent keys on the value, so linking the same value twice gives the same id and a
    // single entry.
    var resolvedValue = values.computeIfAbsent(value, this::createResolvedValue);
    return linkRenderer.render(resolvedValue.id());
  }

  public List<ResolvedValue> all() {
    return List.copyOf(values.values());
  }

  private ResolvedValue createResolvedValue(ContentObjectValue value) {
    var parent = value.parent();
    // A random UUID keeps ids distinct; for example, a parent named logo with extension png gives
    // an id of the form uuid_logo.png.
    String id = UUID.randomUUID() + "_" + parent.name() + "." + parent.meta().fileExtension();
    return new ResolvedValue(id, value);
  }

  public static Optional<ResolvedValues> currentActive() {
    var attachments = current();
    if (attachments != null && attachments.active) {
      return Optional.of(attachments);
    }
    return Optional.empty();
  }

  // null when no request scope is available
  private static ResolvedValues current() {
    try {
      return DiCore.getGlobalInjector().getInstance(ResolvedValues.class);
    } catch (OutOfScopeException | ProvisionException ex) {
      return null;
    }
  }
}
