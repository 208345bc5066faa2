/*
 * Tracks which branding files a rendered message links to. ref looks a resource up through the
 * branding of the current session's security context and falls back to the system branding. A
 * found file gets a generated id and a link rendered for that id. all later returns every recorded
 * file in first-reference order.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.application.branding.BrandingResolver;
import ch.veltavan.ivy.notification.message.LinkRenderer;
import ch.veltavan.ivy.security.ISession;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * States which resources are used to render a specific message.
 */
public class Branding
{
  public record BrandingResource(String id, Path path){}
  /**
   * Keyed by path, so a file referenced several times keeps one id and one link; the linked map
   * keeps first-reference order.
   */
  private final Map<Path, BrandingResource> resources = new LinkedHashMap<>();
  private final LinkRenderer linkRenderer;

  public Branding(LinkRenderer renderer)
  {
    linkRenderer = renderer;
  }

  /**
   * Returns an empty string when neither the application nor the system branding has the resource.
   */
  public String ref(String resourceName)
  {
    ISession session = ISession.current();
    return BrandingResolver.of(session.getSecurityContext())
      .flatMap(resolver -> resolver.findResource(resourceName))
      .map(this::link)
      .orElseGet(() -> BrandingResolver.findSystemResource(resourceName)
        .map(this::link)
        .orElse(""));
  }

  List<BrandingResource> all()
  {
    return List.copyOf(resources.values());
  }

  private String link(Path path)
  {
    BrandingResource resource = resources.computeIfAbsent(path, Branding::createResource);
    return linkRenderer.render(resource.id());
  }

  private static BrandingResource createResource(Path path)
  {
    // The random UUID prefix keeps ids distinct even when two paths share a file name, e.g. two
    // different 'logo.png' files get two ids.
    String id = UUID.randomUUID().toString()+"_"+path.getFileName();
    return new BrandingResource(id, path);
  }

}
