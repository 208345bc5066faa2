package ch.veltavan.ivy.dialog.execution.jsf.controller;

import ch.veltavan.ivy.dialog.execution.jsf.controller.el.IvyExpressionFactory;

import javax.el.ExpressionFactory;
import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;

/**
 * The JSF application of the engine: the platform application with the ivy EL resolvers and the
 * {@link IvyExpressionFactory} added.
 */
public class IvyApplication extends ApplicationWrapper
{
  private ExpressionFactory expressionFactory;

  public IvyApplication(Application wrapped)
  {
    super(wrapped);
  }

  /**
   * Adds the ivy EL resolvers; must run before the first request is served.
   */
  void configureIvySpecifics()
  {
    addELResolver(new IvyListResolver());
    addELResolver(new IvyRecordsetResolver());
    addELResolver(new IvyCapitalizedBeanPropertyResolver());
  }

  @Override
  public synchronized ExpressionFactory getExpressionFactory()
  {
    if (expressionFactory == null)
    {
      expressionFactory = new IvyExpressionFactory(getWrapped().getExpressionFactory());
    }
    return expressionFactory;
  }
}
