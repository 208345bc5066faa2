/*
 * Evaluates EL expressions, or asks for their types, against a user dialog outside a running
 * request. Every public method funnels into execute. execute builds a fresh StandardELContext with
 * the form resolvers and wraps the statement in "#{...}". It then runs the given function with the
 * application's web-app class loader as the thread context loader, while a system session and the
 * dialog's process model version are pushed. The item variants first resolve the element type of
 * the parent expression, so that FormElKeywordResolver can type the "item" keyword.
 */
package ch.veltavan.ivy.dialog.form.validation.component;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.execution.jsf.controller.el.resolver.IvyAutoInitBeanPropertyELResolver;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.di.SessionContext;

import java.util.concurrent.Callable;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.StandardELContext;
import javax.el.ValueExpression;

public class FormElExecutor {

  private final IProjectUserDialog dialog;

  public FormElExecutor(IProjectUserDialog dialog) {
    this.dialog = dialog;
  }

  public <T> T resolveElValue(String stmt, Class<T> returns) throws Exception {
    // The expression is created with returns as its expected type, so EL coerces the value before
    // the cast.
    return execute(stmt, returns, (expression, elContext) -> returns.cast(expression.getValue(elContext)), null);
  }

  public <T> T resolveElItemValue(String stmt, Class<T> returns, String parentStmt) throws Exception {
    // The parent expression must resolve first; its element type is what the keyword resolver
    // hands out for "item".
    var type = resolveElItemType(parentStmt);
    return execute(stmt, returns, (expression, elContext) -> returns.cast(expression.getValue(elContext)), new FormElKeywordResolver(type));
  }

  public Class<?> resolveElItemType(String parentExpr) throws Exception {
    // String.class is only the creation type here; getType reports the type of the referenced
    // property itself.
    return execute(parentExpr, String.class, ValueExpression::getType, new FormElGenericTypeResolver());
  }

  public Class<?> resolveElType(String stmt) throws Exception {
    return execute(stmt, String.class, ValueExpression::getType, null);
  }

  /**
   * The extra resolver is added before FormElResolver, so among the added resolvers it is asked
   * first about each name.
   */
  private <T> T execute(String stmt, Class<?> returns, ValueExpressionFunction<T> function, ELResolver additionalResolvers) throws Exception {
    var loader = webAppClassLoader();
    // ExpressionFactory.newInstance looks up its implementation through the thread context loader,
    // so the factory is created under the web-app loader as well.
    var factory = withLoader(loader, ExpressionFactory::newInstance);
    var context = new StandardELContext(factory);
    if (additionalResolvers != null) {
      context.addELResolver(additionalResolvers);
    }
    context.addELResolver(new FormElResolver(dialog));
    context.addELResolver(new IvyAutoInitBeanPropertyELResolver());
    var express = factory.createValueExpression(context, "#{" + stmt + "}", returns);
    // Loader and ivy context are set only around the actual evaluation, and both are restored in
    // finally blocks even when evaluation throws.
    return withLoader(loader, () -> withIvyContext(dialog, () -> function.apply(express, context)));
  }

  private ClassLoader webAppClassLoader() {
    return DiCore.getGlobalInjector().getInstance(IvyWebAppClassLoaderProvider.class)
            .get(dialog.getProcessModelVersion().getApplication());
  }

  /**
   * Restores the previous context class loader on every exit path, including exceptions.
   */
  private static <T> T withLoader(ClassLoader cl, Callable<T> run) throws Exception {
    var t = Thread.currentThread();
    var old = t.getContextClassLoader();
    try {
      t.setContextClassLoader(cl);
      return run.call();
    }
    finally {
      t.setContextClassLoader(old);
    }
  }

  /**
   * Pushes the system-user session and the process model version, runs the callable, then pops
   * them in reverse order of pushing.
   */
  private static <T> T withIvyContext(IProjectUserDialog dialog, Callable<T> run) throws Exception {
    IProcessModelVersion pmv = dialog.getProcessModelVersion();
    ISecurityContext security = ISecurityContextRepository.instance().getDefault();
    ISession system = Sudo.call(() -> security.sessions().systemUser());
    SessionContext.push(system);
    ProcessModelVersionContext.push(pmv);
    try {
      return run.call();
    }
    finally {
      ProcessModelVersionContext.pop();
      SessionContext.pop();
    }
  }

  /**
   * Like a Function but allowed to throw checked exceptions, so that getValue or getType can be
   * passed as a lambda.
   */
  @FunctionalInterface
  public interface ValueExpressionFunction<T> {

    T apply(ValueExpression expression, ELContext context) throws Exception;
  }
}
