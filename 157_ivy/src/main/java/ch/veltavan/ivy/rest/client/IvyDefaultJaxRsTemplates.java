package ch.veltavan.ivy.rest.client;

import java.util.Arrays;
import java.util.List;

/**
 * JsonProperty namespace for Ivy System properties that replaces place holders in query parameters
 * before executing the web service request.
 * <p>
 * A {@link Client Client} does replace templates in the
 * {@link WebTarget#path(String) path} and {@link WebTarget#queryParam(String, Object...) query}
 * components of a Web Service Target URI. This interface contains constants for Ivy system
 * properties that are replaced by default.
 * </p>
 * <p>
 * As an example, the target URI for fetching a Person by id is defined as:
 * </p>
 *
 * <pre>
 * <code>
 * Client client = ivy.rest.client();
 * GenericType<Person> personType = new GenericType<Person>() {};
 * Person person = client.target("http://localhost/person-service/?personId={personId}&app={ivy.request.application}")
 *   .matrixParam("nickNameMatrix", "{personId}")
 *   .resolveTemplate("personId", 1234)
 *   .request(MediaType.APPLICATION_JSON_TYPE).get(personType);
 * </code>
 * </pre>
 *
 * <p>
 * In this example, the query parameter "personId" will be replaced by 1234 and so on. Notice also,
 * that '{' and '}' does not need to be encoded. In addition to the personId the Ivy property for
 * the current application name is replaced in the query parameter "app" which is sent to the web
 * service.
 * </p>
 */
public interface IvyDefaultJaxRsTemplates {

  /**
   * The name of the current Application for this request
   */
  public static final String APP = "ivy.request.application";
  /**
   * The context of the engine, e.g. war
   */
  public static final String CONTEXT = "ivy.engine.context";

  /**
   * The hostname of the engine
   */
  public static final String HOST = "ivy.engine.host";

  /**
   * The http port of the engine
   */
  public static final String PORT = "ivy.engine.http.port";

  /** All available ivy templates */
  public static final List<String> NAMES = Arrays.asList(APP, CONTEXT, HOST, PORT);

}
