/*
 * Static factories for WebLink values that point at cockpit pages. Each call builds a new link
 * from a page file name. The database, REST client and editor links also add query parameters that
 * identify their target.
 */
package ch.veltavan.ivy.engine.cockpit;

import ch.veltavan.ivy.model.value.WebLink;

public class CockpitLinkFactory {

  public static WebLink setup() {
    return WebLink.of("setup.xhtml");
  }

  public static WebLink monitorJavaMemory() {
    return WebLink.of("monitorMemory.xhtml");
  }

  public static WebLink monitorOs() {
    return WebLink.of("monitorOs.xhtml");
  }

  public static WebLink monitorJavaJVM() {
    return WebLink.of("monitorJvm.xhtml");
  }

  public static WebLink monitorJavaThreads() {
    return WebLink.of("monitorThreads.xhtml");
  }

  public static WebLink systemSystemDatabase() {
    return WebLink.of("systemdb.xhtml");
  }

  public static WebLink searchEngine() {
    return WebLink.of("searchengine.xhtml");
  }

  /**
   * Adds the app and name query parameters, in that order, to the database.xhtml link.
   */
  public static WebLink externalDatabase(String app, String name) {
    return WebLink.of("database.xhtml").queryParam("app", app).queryParam("name", name);
  }

  public static WebLink restClient(String app, String key) {
    return WebLink.of("restclientdetail.xhtml").queryParam("app", app).queryParam("key", key);
  }

  public static WebLink editor(String file) {
    return WebLink.of("editor.xhtml").queryParam("file", file);
  }

}
