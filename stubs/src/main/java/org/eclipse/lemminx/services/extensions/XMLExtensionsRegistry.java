// Stand-in for org.eclipse.lemminx.services.extensions.XMLExtensionsRegistry of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.services.extensions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.lemminx.services.extensions.completion.ICompletionParticipant;
import org.eclipse.lemminx.services.extensions.diagnostics.IDiagnosticsParticipant;
import org.eclipse.lemminx.services.extensions.hover.IHoverParticipant;
import org.eclipse.lemminx.uriresolver.URIResolverExtensionManager;

/** Holds the participants that the extensions register, the resolvers and shared components. */
public class XMLExtensionsRegistry
{
  private final URIResolverExtensionManager resolverExtensionManager = new URIResolverExtensionManager();
  private final List<ICompletionParticipant> completionParticipants = new CopyOnWriteArrayList<>();
  private final List<IHoverParticipant> hoverParticipants = new CopyOnWriteArrayList<>();
  private final List<IDiagnosticsParticipant> diagnosticsParticipants = new CopyOnWriteArrayList<>();
  private final List<IDocumentLinkParticipant> documentLinkParticipants = new CopyOnWriteArrayList<>();
  private final List<IDocumentLifecycleParticipant> documentLifecycleParticipants = new CopyOnWriteArrayList<>();
  private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();

  public URIResolverExtensionManager getResolverExtensionManager()
  {
    return resolverExtensionManager;
  }

  public <T> void registerComponent(Class<T> type, T component)
  {
    components.put(type, component);
  }

  public <T> T getComponent(Class<T> type)
  {
    return type.cast(components.get(type));
  }

  public void registerCompletionParticipant(ICompletionParticipant participant)
  {
    completionParticipants.add(participant);
  }

  public void unregisterCompletionParticipant(ICompletionParticipant participant)
  {
    completionParticipants.remove(participant);
  }

  /**
   * The getters return the live lists and load no extensions. LemMinX's registry starts its
   * extensions on first access. Here, XMLLanguageService.initializeIfNeeded must run first, or
   * only extensions passed to registerExtension are seen.
   */
  public List<ICompletionParticipant> getCompletionParticipants()
  {
    return completionParticipants;
  }

  public void registerHoverParticipant(IHoverParticipant participant)
  {
    hoverParticipants.add(participant);
  }

  public void unregisterHoverParticipant(IHoverParticipant participant)
  {
    hoverParticipants.remove(participant);
  }

  public List<IHoverParticipant> getHoverParticipants()
  {
    return hoverParticipants;
  }

  public void registerDiagnosticsParticipant(IDiagnosticsParticipant participant)
  {
    diagnosticsParticipants.add(participant);
  }

  public void unregisterDiagnosticsParticipant(IDiagnosticsParticipant participant)
  {
    diagnosticsParticipants.remove(participant);
  }

  public List<IDiagnosticsParticipant> getDiagnosticsParticipants()
  {
    return diagnosticsParticipants;
  }

  public void registerDocumentLinkParticipant(IDocumentLinkParticipant participant)
  {
    documentLinkParticipants.add(participant);
  }

  public void unregisterDocumentLinkParticipant(IDocumentLinkParticipant participant)
  {
    documentLinkParticipants.remove(participant);
  }

  public List<IDocumentLinkParticipant> getDocumentLinkParticipants()
  {
    return documentLinkParticipants;
  }

  public void registerDocumentLifecycleParticipant(IDocumentLifecycleParticipant participant)
  {
    documentLifecycleParticipants.add(participant);
  }

  public void unregisterDocumentLifecycleParticipant(IDocumentLifecycleParticipant participant)
  {
    documentLifecycleParticipants.remove(participant);
  }

  public List<IDocumentLifecycleParticipant> getDocumentLifecycleParticipants()
  {
    return documentLifecycleParticipants;
  }
}
