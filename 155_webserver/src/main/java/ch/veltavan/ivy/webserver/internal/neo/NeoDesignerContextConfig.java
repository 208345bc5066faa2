/*
 * Creates and starts the "/neo" web context for the Neo Designer when the Advisor reports Neo as
 * active. The context uses the "default" security context, runs the security-context, session and
 * Neo auth filters in turn and adds a global Expires filter before the catch-all forwarding
 * servlet.
 */
package ch.veltavan.ivy.webserver.internal.neo;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.context.ContextRepository;
import ch.veltavan.ivy.webserver.internal.filter.SecurityContextFilter;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

import java.util.Map;

import org.apache.catalina.Context;
import org.apache.catalina.filters.ExpiresFilter;

public class NeoDesignerContextConfig
{
  private static final String NEO_CONTEXT_PATH = "/neo";
  private final ContextRepository contextRepo;

  public NeoDesignerContextConfig(ContextRepository contextRepo)
  {
    this.contextRepo = contextRepo;
  }

  public void startNeoContext()
  {
    // When Neo is inactive, no "/neo" context is created at all.
    if (!Advisor.instance().isNeoActive())
    {
      return;
    }

    var neoDevSecurityContextName = "default";

    // The lambda only builds the context; the repository decides when to call it and then starts
    // the result.
    contextRepo.createAndStartContext(NEO_CONTEXT_PATH, () -> {
      Context context = contextRepo.create()
      .context(NEO_CONTEXT_PATH, neoDevSecurityContextName)
      .facesOnlyContext(neoDevSecurityContextName, "neo-designer");

      var cfg = new WebApplicationConfigurator(context);

      // The filters run in the order they are added: the security context must exist before the
      // session filter, and NeoAuthFilter then reads that session.
      cfg.addFilter(SecurityContextFilter.class)
      .addMapping("/");
      cfg.addFilter(SessionFilter.class)
      .addMapping("/");
      cfg.addFilter(NeoAuthFilter.class)
      .addMapping("/");

      // HTML expires immediately, so browsers fetch index.html again on each access.
      Map<String, String> expiresConfig = Map.of(
              "ExpiresByType text/html", "access plus 0 seconds");
      cfg.addFilter(ExpiresFilter.class, expiresConfig)
      .addGlobalMapping();

      ForwardToNeoDesignerServlet.configure(cfg);
      return context;
    });
  }
}
