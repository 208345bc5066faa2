/*
 * Caches one template per template key and builds each one lazily from the content object at a
 * path derived from the key. At construction the provider registers itself as a listener on the
 * content management system. Any content event empties the whole cache, so the next lookup
 * rebuilds the templates. stop unregisters the listener.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.event.ContentManagementEvent;
import ch.veltavan.ivy.cm.event.ContentManagementEventListener;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.cm.internal.IContentManagementSystemInternal;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This template provider loads templates from a specific content management.
 * The location of these templates is:
 *
 * <pre>
 * /Notification/#{event}/Templates/#{template}/#{channel}/#{type}
 * </pre>
 */
class CmsMessageTemplateProvider implements ContentManagementEventListener
{
  private final ContentManagementSystem cms;
  private final ContentManagement cm;
  private final ICmMacro macro;
  /**
   * Never holds null: computeIfAbsent stores nothing when the mapping returns null, so a missing
   * template is looked up again on every call.
   */
  private final ConcurrentMap<MessageTemplateProvider.TemplateKey, MessageTemplate> templates = new ConcurrentHashMap<>();
  private final IIvyScriptEngine scriptEngine;

  CmsMessageTemplateProvider(ContentManagement cm, ContentManagementSystem cms, IIvyScriptEngine scriptEngine)
  {
    this.cm = cm;
    this.cms = cms;
    this.scriptEngine = scriptEngine;
    ContentManagementManager cmm = ContentManagementManager.instance();
    // Fetches the macro registered under 'co'; every template uses it to expand embedded
    // references.
    macro = cmm.getMacro("co");
    ((IContentManagementSystemInternal)cms).addListener(this);
  }

  MessageTemplate templateFor(MessageTemplateProvider.TemplateKey key)
  {
    return templates.computeIfAbsent(key, this::createTemplateFor);
  }

  private CmsMessageTemplate createTemplateFor(MessageTemplateProvider.TemplateKey key)
  {
    // Event 'TaskAssigned', template 'Default', channel 'mail' and a type displayed as 'html' give
    // /Notification/TaskAssigned/Templates/Default/mail/html.
    String uri = "/Notification/"+key.event()+"/Templates/"+key.template()+"/"+key.channel()+"/"+key.type().displayName();
    Optional<ContentObject> cObj = cms.get(uri);
    // Returns null when no content object exists at that path.
    return cObj.map(co -> new CmsMessageTemplate(macro, scriptEngine, cm, co, key.event()))
            .orElse(null);
  }

  @Override
  public void event(ContentManagementEvent event)
  {
    // Any content change drops every cached template, not only the affected ones.
    templates.clear();
  }

  void stop()
  {
    ((IContentManagementSystemInternal)cms).removeListener(this);
  }
}
