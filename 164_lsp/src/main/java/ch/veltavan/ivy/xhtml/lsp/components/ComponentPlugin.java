/*
 * Bundles the component features as one lemminx extension. A single lifecycle participant is
 * shared with the URI resolver, so the schema paths the resolver returns are the ones cached for
 * each document and dropped when it closes. start registers the resolver and three participants,
 * and stop unregisters the same instances held in these final fields.
 */
package ch.veltavan.ivy.xhtml.lsp.components;

import org.eclipse.lemminx.services.extensions.IXMLExtension;
import org.eclipse.lemminx.services.extensions.XMLExtensionsRegistry;
import org.eclipse.lsp4j.InitializeParams;

public class ComponentPlugin implements IXMLExtension
{

  private final ComponentDocumentLifecycleParticipant lifecycleParticipant = new ComponentDocumentLifecycleParticipant();
  private final ComponentUriResolver uriResolver = new ComponentUriResolver(lifecycleParticipant);
  private final ComponentCompletionParticipant completionParticipant = new ComponentCompletionParticipant();
  private final ComponentLinkParticipant linkParticipant = new ComponentLinkParticipant();

  @Override
  public void start(InitializeParams params, XMLExtensionsRegistry registry)
  {
    registry.getResolverExtensionManager().registerResolver(uriResolver);
    registry.registerCompletionParticipant(completionParticipant);
    registry.registerDocumentLinkParticipant(linkParticipant);
    registry.registerDocumentLifecycleParticipant(lifecycleParticipant);
  }

  @Override
  public void stop(XMLExtensionsRegistry registry)
  {
    registry.getResolverExtensionManager().unregisterResolver(uriResolver);
    registry.unregisterCompletionParticipant(completionParticipant);
    registry.unregisterDocumentLinkParticipant(linkParticipant);
    registry.unregisterDocumentLifecycleParticipant(lifecycleParticipant);
  }

}
