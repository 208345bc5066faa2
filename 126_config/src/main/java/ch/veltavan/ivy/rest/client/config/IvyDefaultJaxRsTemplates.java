package ch.veltavan.ivy.rest.client.config;

import java.util.Arrays;
import java.util.List;

public interface IvyDefaultJaxRsTemplates
{
  /** the currently requested ivy application name */
  String APP = "ivy.request.application";
  /** the context path of the engine */
  String CONTEXT = "ivy.engine.context";
  /** the server host */
  String HOST = "ivy.engine.host";
  /** the server http port */
  String PORT = "ivy.engine.http.port";
  /** the full URL to the currently requested application */
  String APP_URL = "ivy.app.baseurl";

  /**
   * These names are filled in by the engine itself; JaxRsUri.getCustomTemplates removes them, so a
   * name added here stops counting as a custom template.
   */
  List<String> NAMES = Arrays.asList(APP, CONTEXT, HOST, PORT, APP_URL);
}
