/*
 * Parses a template string once into constant text pieces and ${...} placeholder pieces, and
 * expands by concatenating each piece's text in order. Expansion runs in the receiver's session,
 * creating and destroying a temporary session for the receiver when the context holds none. A
 * placeholder is a dot-separated path: the shortest prefix naming a context variable gives the
 * start value, and each remaining segment is read by reflection as a public field, a no-argument
 * method or a getter.
 */
package ch.veltavan.ivy.notification.message.impl;

import ch.veltavan.ivy.notification.message.Message;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionInternal;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.restricted.ISessionRepositoryInternal;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.log.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides a very simple version of Message Templates. Supported are just fields and methods.
 * Arrays or the question operator are not implemented.
 *
 * Additional, custom {@link ch.veltavan.ivy.notification.message.MessageTemplateProvider}s might be needed to act as a blueprint
 * for the Message Layout (HTML, ...)
 */
public class SimpleMessageTemplate implements MessageTemplate {

  private static final String START_TAG = "${";
  private static final char END_TAG = '}';

  private static final Logger LOGGER = Logger.getPackageLogger(SimpleMessageTemplate.class);

  private final List<MessageTemplate> templates = new ArrayList<>();

  /**
   * Example: "Hi ${receiver.name}!" yields constant "Hi ", placeholder "receiver.name" and
   * constant "!". The first '}' closes a placeholder, so a placeholder body cannot contain '}'.
   */
  public SimpleMessageTemplate(String template) {
    int start = 0;
    int end = template.indexOf(START_TAG, start);
    while (end >= 0) {
      templates.add(new ConstString(template.substring(start, end)));

      // Skips the two characters of START_TAG so the body starts right after "${".
      start = end + 2;
      end = template.indexOf(END_TAG, start);
      if (end < 0) {
        // An unclosed placeholder is kept as constant text.
        start -= 2;
        break;
      }

      templates.add(new ReplaceScriptlet(template.substring(start, end)));

      start = end + 1;
      end = template.indexOf(START_TAG, start);
    }
    // Text after the last closed placeholder, or the whole string if there is none, becomes a
    // final constant; an empty remainder adds no piece.
    if (start < template.length()) {
      templates.add(new ConstString(template.substring(start)));
    }
  }

  @Override
  public Message expand(MessageContext context) {
    Optional<ISession> receiverSession = context.receiverSession();
    return receiverSession.map(s -> expandWithSession(s, context)).orElseGet(() -> expandWithoutSession(context));
  }

  public Message expandWithSession(ISession session, MessageContext context) {
    return new SessionContext(session).getInContext(() -> expandInSessionContext(context));
  }

  public Message expandWithoutSession(MessageContext context) {
    ISessionRepositoryInternal sessions = (ISessionRepositoryInternal) context.receiver().getSecurityContext().sessions();
    // The temporary session gets the receiver as user and is destroyed in the finally block even
    // if expansion throws.
    ISessionInternal tempSession = (ISessionInternal) sessions.createTemporary("template");
    try {
      tempSession.changeSessionUser((IUser) context.receiver(), "template");
      return expandWithSession(tempSession, context);
    } finally {
      sessions.destroy(tempSession.getIdentifier());
    }
  }

  public Message expandInSessionContext(MessageContext context) {
    var result = new StringBuilder();
    for (var template : templates) {
      result.append(template.expand(context).text());
    }
    return new Message(result.toString());
  }

  private static final class ConstString implements MessageTemplate {
    private final String template;

    public ConstString(String template) {
      this.template = template;
    }

    @Override
    public Message expand(MessageContext context) {
      return new Message(template);
    }
  }

  private static final class ReplaceScriptlet implements MessageTemplate {

    private final String scriptlet;

    public ReplaceScriptlet(String scriptlet) {
      this.scriptlet = scriptlet;
    }

    @Override
    public Message expand(MessageContext context) {
      // StringTokenizer skips empty segments, so "a..b" resolves like "a.b".
      StringTokenizer tokenizer = new StringTokenizer(scriptlet, ".");

      var varValue = resolveVariableValue(context, tokenizer);
      // A path whose prefixes match no variable expands to empty text rather than failing.
      if (varValue == null) {
        return Message.EMPTY;
      }

      var value = varValue;
      // Resolution stops as soon as a member yields null, and null renders as empty text.
      while (value != null && tokenizer.hasMoreTokens()) {
        var member = tokenizer.nextToken();
        value = resolveMember(value, member);
      }
      return new Message(Objects.toString(value, ""));
    }

    /**
     * Tries growing prefixes: for "ivy.application.name" it checks "ivy", then "ivy.application",
     * and returns the first that is a variable name, leaving the tokenizer positioned so the
     * remaining tokens are read as members.
     */
    private Object resolveVariableValue(MessageContext context, StringTokenizer tokenizer) {
      var builder = new StringBuilder();
      Set<String> names = context.variableNames();
      while (tokenizer.hasMoreTokens()) {
        builder.append(tokenizer.nextToken());
        String name = builder.toString();
        if (names.contains(name)) {
          return context.variable(name);
        }
        builder.append(".");
      }
      return null;
    }

    private Object resolveMember(Object value, String member) {
      Class<?> cls = value.getClass();
      try {
        // "name()" calls a public no-argument method; plain "name" tries a public field first,
        // then getName().
        if (member.endsWith("()")) {
          String methodName = member.substring(0, member.length() - 2);
          return invokeMethod(cls, methodName, value);
        } else {
          try {
            return getField(value, member, cls);
          } catch (NoSuchFieldException ex) {
            // try to get a getter method
            String methodName = "get"+StringUtils.capitalize(member);
            return invokeMethod(cls, methodName, value);
          }
        }
      } catch (NoSuchMethodException | InvocationTargetException | IllegalArgumentException | IllegalAccessException ex) {
        // Reflection failures, including exceptions thrown inside the called method, are logged
        // and yield null, which ends the path with empty text.
        LOGGER.error("Could not resolve member ''{0}'' on class ''{1}'' in scriptlet ''{2}''", ex, member, cls.getName(), scriptlet);
        return null;
      }
    }

    private Object invokeMethod(Class<?> cls, String methodName, Object value) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
      // getMethod sees only public methods, inherited ones included, and only the no-argument
      // overload.
      var method = cls.getMethod(methodName);
      return method.invoke(value);
    }

    private Object getField(Object value, String fieldName, Class<?> cls) throws NoSuchFieldException,
            IllegalAccessException {
      // getField sees only public fields, inherited ones included.
      var field = cls.getField(fieldName);
      return field.get(value);
    }

  }
}
