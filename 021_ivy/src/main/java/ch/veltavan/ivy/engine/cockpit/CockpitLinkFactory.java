/*
 * Builds WebLink values for fixed cockpit pages, each from its page file name; the detail and
 * editor pages also add query parameters that pick the item to show.
 */
package ch.veltavan.ivy.engine.cockpit;

import ch.veltavan.ivy.model.value.WebLink;

public class CockpitLinkFactory
{

  public static WebLink setup()
  {
    return WebLink.of("setup.xhtml");
  }

  public static WebLink monitorJavaMemory()
  {
    return WebLink.of("monitorMemory.xhtml");
  }
  
  public static WebLink monitorOs()
  {
    return WebLink.of("monitorOs.xhtml");
  }
  
  public static WebLink monitorJavaJVM()
  {
    return WebLink.of("monitorJvm.xhtml");
  }
  
  public static WebLink monitorJavaThreads()

  {
    return WebLink.of("monitorThreads.xhtml");
  }

  public static WebLink systemSystemDatabase()
  {
    return WebLink.of("systemdb.xhtml");
  }

  /**
   * Both arguments are added as query parameters, app first and then name, on the database detail
   * page.
   */
  public static WebLink externalDatabase(String app, String name)
  {
    return WebLink.of("databasedetail.xhtml")
            .queryParam("app", app)
            .queryParam("name", name);
  }

  public static WebLink restClient(String app, String name)
  {
    return WebLink.of("restclientdetail.xhtml")
            .queryParam("app", app)
            .queryParam("name", name);
  }

  /**
   * The file argument is passed as the only query parameter, named file.
   */
  public static WebLink editor(String file)
  {
    return WebLink.of("editor.xhtml")
            .queryParam("file", file);
  }

}
