package ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action;

import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder.EditorType;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class IvyScriptEditorActionFactory {

  /**
   * Keyed by provider instance: adding the same provider again replaces its priority and editor
   * types.
   */
  private static Map<IIvyScriptBrowserActionProvider, ProviderContainer> providers = new HashMap<>();

  /**
   * Add an action provider for the {@link IvyScriptEditor}
   *
   * @param provider the provider to add
   * @param priority the lower the more to the right it is added
   */

  public static void addDefaultProvider(IIvyScriptBrowserActionProvider provider, int priority, EnumSet<EditorType> supportedEditorTypes) {
    providers.put(provider, new ProviderContainer(provider, priority, supportedEditorTypes));
  }

  /**
   * Reverts {@link #addDefaultProvider(IIvyScriptBrowserActionProvider, int, EnumSet)}
   * @param provider a previously added provider
   */
  public static void removeProvider(IIvyScriptBrowserActionProvider provider) {
    // Removing a provider that was never added does nothing.
    providers.remove(provider);
  }

  /**
   * Get all providers in default order.<br/>
   * The default order is consistent with the default priorities provided in
   * {@link #addDefaultProvider(IIvyScriptBrowserActionProvider, int, EnumSet)} for Editors of type <code>editorType</code>.
   *
   * @return all providers descendingly ordered by their priority
   */
  public static List<IIvyScriptBrowserActionProvider> getDefaultProviders(EditorType editorType) {
    // Higher priority comes first; equal priorities keep the unspecified order of the hash map.
    Comparator<ProviderContainer> comparator = Comparator.comparingInt(providerContainer -> providerContainer.priority);
    return providers.values().stream()
            .sorted(comparator.reversed())
            .filter(c -> c.isSupportedFor(editorType))
            .map(c -> c.provider)
            .collect(Collectors.toList());
  }

  private static class ProviderContainer {
    private final IIvyScriptBrowserActionProvider provider;
    private final int priority;
    private final EnumSet<EditorType> supportedEditorTypes;

    ProviderContainer(IIvyScriptBrowserActionProvider provider, int priority, EnumSet<EditorType> supportedEditorTypes) {
      this.priority = priority;
      this.provider = provider;
      this.supportedEditorTypes = supportedEditorTypes;
    }

    boolean isSupportedFor(EditorType editorType) {
      // An empty set means the provider is never returned.
      return supportedEditorTypes.contains(editorType);
    }
  }
}
