/*
 * Checks that IvyFaceletCache gives back the same facelet within the refresh period and a new one
 * after it expires. The stub factories make a new facelet on each call, so a repeated instance can
 * only come from the cache. The factory registry is reset after each test.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.URI;
import java.net.URL;

import javax.el.ExpressionFactory;
import javax.faces.FactoryFinder;
import javax.faces.application.Resource;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.myfaces.view.ViewDeclarationLanguageFactoryImpl;
import org.apache.myfaces.view.facelets.AbstractFacelet;
import org.apache.myfaces.view.facelets.AbstractFaceletContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IvyFaceletCacheTest
{
  @AfterEach
  void release()
  {
    // Clears the factories that the test registered, so they do not leak into other tests.
    FactoryFinder.releaseFactories();
  }

  @Test
  void faceletIsReusedWithinRefreshPeriod() throws Exception
  {
    // Registers the MyFaces view declaration language factory before the cache is made.
    FactoryFinder.setFactory(FactoryFinder.VIEW_DECLARATION_LANGUAGE_FACTORY, ViewDeclarationLanguageFactoryImpl.class.getName());
    // The refresh period is 1; the 1100 ms sleep below is longer than one second.
    var cache = new IvyFaceletCache(1);
    // Both factories make a new facelet on each call.
    cache.setCacheFactories(_ -> new Facelet(), _ -> new Facelet());
    var url = URI.create("file:/view.xhtml").toURL();
    var first = cache.getFacelet(url);

    assertSame(first, cache.getFacelet(url));
    // Waits past the refresh period so the cached facelet expires.
    Thread.sleep(1100);
    assertNotSame(first, cache.getFacelet(url));
  }

  /**
   * A facelet that does nothing, just enough to be cached and compared by identity.
   */
  private static class Facelet extends AbstractFacelet
  {
    @Override public void apply(FacesContext c, UIComponent p) {}
    @Override public ExpressionFactory getExpressionFactory() { return null; }
    @Override public void include(AbstractFaceletContext c, UIComponent p, String u) {}
    @Override public void include(AbstractFaceletContext c, UIComponent p, URL u) {}
    @Override public String getAlias() { return null; }
    @Override public void applyCompositeComponent(AbstractFaceletContext c, UIComponent p, Resource r) {}
    @Override public void applyDynamicComponentHandler(FacesContext c, UIComponent p, String b) {}
    @Override public boolean isBuildingCompositeComponentMetadata() { return false; }
  }
}
