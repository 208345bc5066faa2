package ch.veltavan.ivy.notification.message;

import ch.veltavan.ivy.notification.message.impl.DefaultTemplateProvider;
import ch.veltavan.ivy.notification.message.impl.MessageTemplateProviders;
import ch.veltavan.ivy.project.model.ProjectModel;

/**
 * Provides templates for notification messages. Custom implementations
 * of this interface should be registered for the ivy extension point
 * {@link MessageTemplateProvider}.
 *
 * @see MessageTemplate
 */
public interface MessageTemplateProvider {

  /**
   * Defines the Keys a template is provided.
   *
   * @param event kind of the notification event
   * @param channel channel the message is delivered on
   * @param type whether subject or content is provided
   * @param template name of the template
   */
  public record TemplateKey(String event, String channel, MessageType type, String template) {

    /**
     * name of the default channel and template
     */
    public static final String DEFAULT = "Default";

    /**
     * Sets both the channel and the template name to Default. For example, createSubject(e) equals
     * new TemplateKey(e, "Default", SUBJECT, "Default").
     */
    public static TemplateKey createSubject(String event) {
      return new TemplateKey(event, DEFAULT, MessageType.SUBJECT, DEFAULT);
    }

    /**
     * Keeps the given channel but uses the Default template name.
     */
    public static TemplateKey createSubject(String event, String channel) {
      return new TemplateKey(event, channel, MessageType.SUBJECT, DEFAULT);
    }

    public static TemplateKey createContent(String event) {
      return new TemplateKey(event, DEFAULT, MessageType.CONTENT, DEFAULT);
    }

    public static TemplateKey createContent(String event, String channel) {
      return new TemplateKey(event, channel, MessageType.CONTENT, DEFAULT);
    }

    /**
     * This is the first fallback step. Event, channel and type are kept, and only the template
     * name is reset to Default.
     */
    public TemplateKey toDefaultTemplate() {
      return new TemplateKey(event, channel, type, DEFAULT);
    }

    /**
     * This is the last fallback step. Channel and template are both reset to Default, while event
     * and type are kept.
     */
    public TemplateKey toDefaults() {
      return new TemplateKey(event, DEFAULT, type, DEFAULT);
    }

  }

  enum MessageType {

    SUBJECT("Subject"), CONTENT("Content");

    private final String displayName;

    private MessageType(String displayName) {
      this.displayName = displayName;
    }

    public String displayName() {
      return displayName;
    }

  }

  /**
   * provides a message template
   *
   * @param key of the template
   * @return the message template, or null
   */
  default MessageTemplate templateFor(TemplateKey key) {
    // Passes no project model, so implementations must accept a null project model.
    return templateFor(key, null);
  }

  /**
   * provides a message template
   *
   * @param key of the template
   * @param projectModel of the notification; can be null
   * @return the message template, or null
   */
  MessageTemplate templateFor(TemplateKey key, ProjectModel projectModel);

  /**
   * Defines the priority of this template provider.
   * @return a higher value force that this provider is asked sooner than provider with a lower value
   */
  default int priority() {
    // Providers are asked in order, highest priority first. The built-in default provider uses
    // Integer.MIN_VALUE, so a provider left at 0 is asked before it.
    return 0;
  }

  /**
   * Stores the template in the global default provider. A later registration with an equal key
   * replaces the earlier one.
   */
  static void registerDefaultTemplate(TemplateKey key, String template) {
    DefaultTemplateProvider.instance().registerDefaultTemplate(key, template);
  }

  static void unregisterDefaultTemplate(TemplateKey key) {
    DefaultTemplateProvider.instance().unregisterDefaultTemplate(key);
  }

  /**
   * Query the framework for a message template.
   *
   * @param key of the asked case
   * @return a valid template, or a fallback template stating that no template is available
   */
  static MessageTemplate forKey(TemplateKey key) {
    return forKey(key, null);
  }

  /**
   * Query the framework for a message template in the context of a Project.
   *
   * @param key of the asked case
   * @param projectModel of the notification; can be null
   * @return a valid template, or a fallback template stating that no template is available
   */
  static MessageTemplate forKey(TemplateKey key, ProjectModel projectModel) {
    // Never returns null. It falls back to the Default template name, then to the Default channel
    // and template, and finally to a template stating that none is available.
    return MessageTemplateProviders.forKey(key, projectModel);
  }

}
