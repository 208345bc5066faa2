/*
 * Acts as a synthetic request in which a notification template is evaluated. The constructor sets
 * up a resolved-values recorder and a Branding instance; both render links through the message
 * context's link renderer. getContext exposes the context's variables to scripts, together with
 * session, cm, html and branding. pushContext installs the receiver session and, when one was
 * current at construction, the process model version's script object environment; popContext
 * removes them again. After expansion, resolvedResources gathers what the recorders saw.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ResolvedValues;
import ch.veltavan.ivy.notification.message.MessageContext;
import ch.veltavan.ivy.notification.message.MessageResource;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.impl.IvyScriptObjectEnvironment;
import ch.veltavan.ivy.request.impl.Request;
import ch.veltavan.ivy.request.restricted.IIvyScriptContextRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IIvyScriptObjectEnvironment;
import ch.veltavan.ivy.scripting.objects.util.IvyScriptObjectEnvironmentContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.restricted.di.SessionContext;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Makes an arbitrary ivy-script object available as
 * evaluation context of a template.
 */
public class TemplateRequest extends Request implements IIvyScriptContextRequest
{
  /**
   * Variables with this prefix become members of the ivy variable instead of top-level variables.
   */
  private final static String IVY_PREFIX = "ivy.";
  private final MessageContext context;
  private final ISession session;
  private final ContentManagement cm;
  private final IIvyScriptEngine scriptEngine;
  private final Html html = new Html();
  private final ResolvedValues resolvedValues;
  private final Branding branding;
  private IIvyScriptObjectEnvironment environment;

  public TemplateRequest(MessageContext context, ISession session, ContentManagement cm, IIvyScriptEngine scriptEngine)
  {
    super("/template", Map.of());
    this.scriptEngine = scriptEngine;
    this.branding = new Branding(context.linkRenderer());
    this.context = context;
    this.session = session;
    this.cm = cm;
    IProcessModelVersion pmv = IProcessModelVersion.current();
    // A process model version may not be current; in that case no script object environment is
    // created or pushed.
    if (pmv != null)
    {
      this.environment = new IvyScriptObjectEnvironment(pmv, session);
    }
    // Values resolved during expansion are rendered as links by the same renderer that Branding
    // uses.
    resolvedValues = new ResolvedValues(true, v -> context.linkRenderer().render(v));
    // Seeded as the request's default ResolvedValues, so code running in this request can find
    // this instance.
    getObjectStore().seedDefaultObject(ResolvedValues.class, resolvedValues);
  }

  @Override
  public IIvyScriptContext getContext(IResponse response) throws IvyScriptException
  {
    IIvyScriptContext.Builder builder = IIvyScriptContext.create(getScriptEngine().getClassRepository());
    // A context variable 'ivy.foo' becomes the member foo of ivy, while a variable 'foo' becomes a
    // plain variable.
    context.variableNames().stream()
          .filter(Predicate.not(TemplateRequest::hasIvyPrefix))
          .forEach(n -> builder.variable(n, context.variable(n)));

    context.variableNames().stream()
          .filter(TemplateRequest::hasIvyPrefix)
          .forEach(n -> builder.ivyVariableMember(removeIvyPrefix(n), context.variable(n)));

    builder.ivyVariableMember("session", IWorkflowSession.of(session));
    builder.ivyVariableMember("cm", cm);
    builder.ivyVariableMember("html", html);
    builder.ivyVariableMember("branding", branding);
    return builder.toIvyScriptContext();
  }

  @Override
  public IIvyScriptEngine getScriptEngine()
  {
    return scriptEngine;
  }

  @Override
  protected String getDisplayString()
  {
    return "TemplateRequest";
  }

  private static boolean hasIvyPrefix(String name)
  {
    return name.startsWith(IVY_PREFIX);
  }

  private static String removeIvyPrefix(String name)
  {
    return name.substring(IVY_PREFIX.length());
  }

  @Override
  public void pushContext()
  {
    super.pushContext();
    SessionContext.push(session);
    if (environment != null)
    {
      IvyScriptObjectEnvironmentContext.pushIvyScriptObjectEnvironment(environment);
    }
  }

  @Override
  public void popContext()
  {
    // Undoes pushContext in reverse order; the environment check mirrors the push so the stacks
    // stay balanced.
    if (environment != null)
    {
      IvyScriptObjectEnvironmentContext.popIvyScriptObjectEnvironment();
    }
    SessionContext.pop();
    super.popContext();
  }

  /**
   * Meaningful only after expansion; lists the CMS values before the branding files.
   */
  List<MessageResource> resolvedResources()
  {
    ArrayList<MessageResource> resources = new ArrayList<>();
    resources.addAll(resolvedValues.all().stream().map(CmsMessageResource::new).toList());
    resources.addAll(branding.all().stream().map(BrandingMessageResource::new).toList());
    return resources;
  }

}
