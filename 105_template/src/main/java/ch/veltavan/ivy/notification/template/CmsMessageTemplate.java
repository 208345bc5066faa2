/*
 * Turns one content object into a message. expand resolves the object's text for the receiver's
 * content locale and expands embedded macros inside a request context built around the receiver
 * session. It then collects the resources that expansion referenced and resolves titles for the
 * details and start actions. The text, the resources and both actions form the returned Message.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.impl.ICmMacro;
import ch.veltavan.ivy.language.LanguageManager;
import ch.veltavan.ivy.notification.action.NotificationAction;
import ch.veltavan.ivy.notification.message.Message;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageResource;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.request.di.scope.RequestContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.security.ISession;

import java.util.List;
import java.util.Locale;

class CmsMessageTemplate implements MessageTemplate
{
  private final ContentObject co;
  private final ICmMacro macro;
  private final ContentManagement cm;
  private final IIvyScriptEngine scriptEngine;
  private final String event;

  CmsMessageTemplate(ICmMacro macro, IIvyScriptEngine scriptEngine, ContentManagement cm, ContentObject co, String event)
  {
    this.macro = macro;
    this.scriptEngine = scriptEngine;
    this.cm = cm;
    this.co = co;
    this.event = event;
  }

  @Override
  public Message expand(MessageContext context)
  {
    var session = context.receiverSession().get();
    var request = new TemplateRequest(context, session, cm, scriptEngine);
    // Expansion must run inside this request context so macros and scripts see the template
    // request's variables and session; the resources are read only afterwards because they are
    // recorded while expanding.
    String text = new RequestContext(request).getInContext(() -> expandInContext(session));
    List<MessageResource> resources = request.resolvedResources();
    return new Message(text, resources, resolveAction(context.detailsAction()), resolveAction(context.startAction()));
  }

  private String expandInContext(ISession session)
  {
    String template = resolve(co, session);
    return macro.expandEmbedded(template);
  }

  private NotificationAction resolveAction(NotificationAction.Unresolved action)
  {
    // An absent action stays null in the message.
    if (action == null)
    {
      return null;
    }
    return new NotificationAction(action.link(), resolveTitle(action));
  }

  private String resolveTitle(NotificationAction.Unresolved action)
  {
    // For event 'TaskAssigned' and title key 'details', this looks up
    // /Notification/TaskAssigned/Labels/Actions/details in the system content management.
    String uri = "/Notification/" + event + "/Labels/Actions/" + action.type().titleKey();
    String title = ContentManagement.system().co(uri);
    // A blank title falls back to the string form of the action type.
    if (title.isBlank())
    {
      return action.type().toString();
    }
    return title;
  }

  private String resolve(ContentObject contentObject, ISession session)
  {
      Locale locale = session.getContentLocale();
      // The content language configured for the session's security context is the fallback when no
      // value exists for the session locale.
      Locale defaultLocale = LanguageManager.instance().configurator(session.getSecurityContext()).content();
      // Yields an empty template when no value resolves for either locale.
      return this.cm.findValue(contentObject)
              .resolve(locale, defaultLocale)
              .map(cov -> cov.read().string())
              .orElse("");
  }

}
