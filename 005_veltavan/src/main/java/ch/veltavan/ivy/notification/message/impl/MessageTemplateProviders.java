/*
 * Resolves a template key by asking each registered MessageTemplateProvider extension in
 * descending priority order and taking the first non-null answer. The search widens in three
 * steps: the exact key, the key with the default template name, then default channel and template.
 * If all three miss, a fixed placeholder template is returned instead of null.
 */
package ch.veltavan.ivy.notification.message.impl;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider.TemplateKey;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;

/**
 * Super Provider for Templates
 */
public class MessageTemplateProviders {

  /**
   * Reversed so higher values come first, e.g. priorities 5, 0 and Integer.MIN_VALUE are asked in
   * that order.
   */
  private static final Comparator<MessageTemplateProvider> PRIORITY_COMPERATOR = Comparator.comparing(MessageTemplateProvider::priority).reversed();

  private static final MessageTemplate NO_MESSAGE_TEMPLATE=
          new SimpleMessageTemplate("No message template available");

  static {
    // Queries the extension point once when the class loads; the returned list is discarded.
    evaluateProviders();
  }

  public static MessageTemplate forKey(TemplateKey key, ProjectModel projectModel) {
    return find(key, projectModel)
            .or(() -> find(key.toDefaultTemplate(), projectModel))
            .orElseGet(() -> find(key.toDefaults(), projectModel).orElse(NO_MESSAGE_TEMPLATE));
  }

  private static Optional<MessageTemplate> find(TemplateKey key, ProjectModel projectModel) {
    // Providers are fetched and sorted again on each call, so one forKey may do this up to three
    // times.
    for (var p : evaluateProviders()) {
      var template = p.templateFor(key, projectModel);
      if (template != null) {
        return Optional.of(template);
      }
    }
    return Optional.empty();
  }

  public static ArrayList<MessageTemplateProvider> evaluateProviders() {
    ArrayList<MessageTemplateProvider> providers = new ArrayList<>(IIvyExtensionPointManager.instance().getExtensions(MessageTemplateProvider.class));
    Collections.sort(providers, PRIORITY_COMPERATOR);
    return providers;
  }

}
