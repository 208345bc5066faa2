/*
 * Holds templates registered at runtime in a key-to-template map and serves them as the
 * lowest-priority template provider. Registration wraps the raw text in a SimpleMessageTemplate,
 * and lookups match only on the exact key, ignore the project model and return null on a miss.
 */
package ch.veltavan.ivy.notification.message.impl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.project.model.ProjectModel;

import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@Singleton
public class DefaultTemplateProvider implements MessageTemplateProvider {

  /**
   * Synchronized so registration, removal and lookups from different threads do not corrupt the
   * HashMap.
   */
  private final Map<TemplateKey, MessageTemplate> defaults = Collections.synchronizedMap(new HashMap<>());

  @Override
  public MessageTemplate templateFor(TemplateKey key, ProjectModel projectModel) {
    return defaults.get(key);
  }

  @Override
  public int priority() {
    // No priority sorts lower, so registered defaults are only reached when higher-priority
    // providers return null.
    return Integer.MIN_VALUE;
  }

  public void registerDefaultTemplate(TemplateKey key, String template) {
    defaults.put(key, new SimpleMessageTemplate(template));
  }

  public void unregisterDefaultTemplate(TemplateKey key) {
    defaults.remove(key);
  }

  public static DefaultTemplateProvider instance() {
    return DiCore.getGlobalInjector().getInstance(DefaultTemplateProvider.class);
  }

}
