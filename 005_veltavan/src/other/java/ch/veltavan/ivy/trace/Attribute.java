package ch.veltavan.ivy.trace;

import ch.veltavan.api.API;
import ch.veltavan.ivy.trace.internal.attribute.SecurityMasker;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An {@link Attribute} is a key/value tuple to describe additional information of a span or trace.
 * The value is masked if the name denotes sensitive information.
 */
public class Attribute
{
  /**
   * Attributes are immutable. Both fields are set once in the constructor and never reassigned, so
   * an instance can be shared freely between spans and threads.
   */
  private final String name;
  private final String value;

  /**
   * Every public factory ends up here. Each Attribute is therefore built with a non-null name and
   * value, and with masking already applied.
   */
  private Attribute(String name, String value)
  {
    // Both checks run before masking, so SecurityMasker.mask is never reached with a null name or
    // value.
    API.checkParameterNotNull(name, "name");
    // The public factories pass their value through Objects.toString first, so a null value can
    // only arrive here through a direct call of this constructor.
    API.checkParameterNotNull(value, "value");
    this.name = name;
    // Masking happens once, at construction, and is decided by the name. value(), equals, hashCode
    // and toString all see the masked string. The raw input is not kept in any field.
    this.value = SecurityMasker.mask(name, value);
  }

  /**
   * Create a new attribute instance
   *
   * @param name of the attribute
   * @param value of the attribute
   * @return the single attribute, never {@code null}
   */
  public static Attribute attribute(String name, Object value)
  {
    // Objects.toString turns a null value into the string "null" instead of failing, so
    // attribute("x", null) yields the value "null". Any other object contributes its own toString
    // result.
    String strValue = Objects.toString(value);
    // The name is not checked here. A null name is rejected by the constructor.
    return new Attribute(name, strValue);
  }

  /**
   * Create a new single attribute
   *
   * @param name of the attribute
   * @param value of the attribute
   * @return the single attribute, never {@code null}
   */
  public static Attribute attribute(String name, int value)
  {
    // The String argument resolves to the Object overload, so an int takes the same null handling
    // and masking path; 42 becomes "42".
    return attribute(name, Integer.toString(value));
  }

  /**
   * Create an new single attribute
   *
   * @param name of the attribute
   * @param value of the attribute
   * @return the single attribute, never {@code null}
   */
  public static Attribute attribute(String name, long value)
  {
    // Same route as the int overload; 9000000000L becomes "9000000000".
    return attribute(name, Long.toString(value));
  }

  /**
   * Create new attributes.
   *
   * @param namePrefix used for all attribute names
   * @param attributes offered by the user
   * @return the list of attribute instances, never {@code null}
   */
  public static List<Attribute> attributes(String namePrefix, Map<String, Object> attributes)
  {
    // namePrefix is checked before the null map, so a null prefix is rejected even when there is
    // nothing to convert.
    API.checkParameterNotNull(namePrefix, "namePrefix");
    if (attributes == null)
    {
      // A null map is treated like an empty one. The caller gets an immutable empty list, never
      // null.
      return List.of();
    }
    // One attribute is created per entry, in the map's iteration order. Stream.toList returns an
    // unmodifiable list, so callers cannot add to it.
    return attributes.entrySet().stream().map(entry -> {
      // The prefix is concatenated as is, without a separator, so it must end with its own dot, as
      // the PREFIX constants do. For example, "http.header." plus "Accept" gives
      // "http.header.Accept". A null key yields the suffix "null".
      var attName = namePrefix+entry.getKey();
      // Masking is decided on the full prefixed name, because that is the name the constructor
      // receives.
      return attribute(attName, entry.getValue());
    }).toList();
  }

  /**
   * The name of this attribute
   * 
   * @return attribute name, never {@code null}
   */
  public String name()
  {
    return name;
  }

  /**
   * The value of this attribute
   * 
   * @return attribute value, never {@code null}
   */
  public String value()
  {
    return value;
  }

  @Override
  public int hashCode()
  {
    // The hash covers the same two fields that equals compares. This keeps both methods consistent
    // for use in hash-based collections.
    return Objects.hash(name, value);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // This is an exact class comparison, not instanceof, so an instance of any subclass is never
    // equal to a plain Attribute.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Attribute other = (Attribute) obj;
    // Equality uses the masked value. Two attributes compare equal whenever their names match and
    // masking produced the same string.
    if (Objects.equals(name, other.name) && Objects.equals(value, other.value))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Prints the stored, already masked value, never the raw input.
    return "Attribute [name=" + name + ", value=" + value + "]";
  }

  /**
   * Semantic to be used when describing a <b>web service</b>
   */
  public interface WebService
  {
    /**
     * Defines a simple <b>name of a web service</b>.
     * <p>
     * {@value}
     */
    String NAME = "ivy.webservice.name";

    /**
     * Defines the <b>description</b> of a web service.
     * <p>
     * {@value}.
     */
    String DESCRIPTION = "ivy.webservice.description";

    /**
     * Defines the used <b>web service framework</b> of the processed request.
     * <p>
     * {@value}.
     */
    String FRAMEWORK = "ivy.webservice.famework";

    /**
     * The <b>web service implementation</b> full qualified name of the processed request.
     * <p>
     * {@value}.
     */
    String SERVICE_CLASS = "ivy.webservice.service.class";

    /**
     * The <b>operation name</b> of the processed request.
     * <p>
     * {@value}.
     */
    String OPERATION = "ivy.webservice.operation";

    /**
     * The <b>web service parameter</b> prefix.
     * <p>
     * Additional parameter of the processed request can be provided by
     * this prefix followed by the parameter name.
     * <p>
     * {@value}.
     */
    String PARAMETER_PREFIX = "ivy.webservice.param.";
  }

  /**
   * Semantic to be used when describing a <b>task</b>
   */
  public interface Task
  {
    /**
     * Defines the <b>id</b> of the processed task.
     * <p>
     * {@value}.
     */
    String ID = "ivy.task.id";

    /**
     * Defines the <b>name</b> of the processed task.
     * <p>
     * {@value}.
     */
    String NAME = "ivy.task.name";

    /**
     * Defines the behaviour when the task <b>fails</b>.
     * <p>
     * {@value}.
     */
    String FAILURE_BEHAVIOUR = "ivy.task.failure.behaviour";
  }

  /**
   * Semantic to be used when describing a <b>system database</b> span.
   */
  public interface SystemDatabase
  {
    /**
     * Defines the <b>id</b> of the transaction used to execute the SQL statement.
     * 
     * {@value}.
     */
    String TRANSACTION_ID = "ivy.sys.db.transaction.id";

    /**
     * Defines the <b>product name</b> of the Database.
     * <p>
     * {@value}.
     */
    String PRODUCT_NAME = "ivy.sys.db.product.name";

    /**
     * Defines the <b>product version</b> of the Database.
     * <p>
     * {@value}.
     */
    String PRODUCT_VERSION = "ivy.sys.db.product.version";

    /**
     * Defines the <b>version</b> of the system database.
     * <p>
     * {@value}.
     */
    String VERSION = "ivy.sys.db.version";
  }

  /**
   * Semantic attributes to be used when describing a <b>session</b>
   */
  public interface Session
  {
    /**
     * Defines the <b>id</b> of a session.
     * <p>
     * {@value}.
     */
    String ID = "ivy.session.id";

    /**
     * Defines the <b>user name</b> of the signed in user during a session.
     * <p>
     * {@value}.
     */
    String USER_NAME = "ivy.session.user";
  }

  /**
   * Semantic attributes to be used when describing a <b>REST client</b> code.
   */
  public interface Rest
  {
    /**
     * Defines the <b>client</b> to execute a REST call.
     * <p>
     * {@value}.
     */
    String CLIENT = "ivy.rest.client";
  }

  /**
   * Request attributes
   */
  public interface Request
  {
    /**
     * Defines the <b>id</b> of a request.
     * <p>
     * {@value}.
     */
    String ID = "ivy.request.id";
    
    /**
     * Request path
     */
    String PATH = "ivy.request.path";
    
    /**
     * Request parameter attribute prefix
     */
    String PARAMETER_PREFIX = "ivy.request.parameter.";
  }
  
  /**
   * Semantic attributes to be used when describing a <b>project</b>.
   */
  public interface Project
  {
    /**
     * Defines the <b>id</b> of the processed project.
     * <p>
     * {@value}.
     */
    String ID = "ivy.project.id";

    /**
     * Defines the <b>name</b> of the processed project.
     * <p>
     * {@value}.
     */
    String NAME = "ivy.project.name";
  }

  /**
   * Semantic attributes to be used when describing a <b>Ldap</b> connection.
   */
  public interface Ldap
  {
    /**
     * Defines the <b>ldap url</b> used connect to a ldap directory service.
     * <p>
     * {@value}.
     */
    String URL = "ldap.url";

    /**
     * Defines the <b>username</b> used to authenticate when connecting to a ldap directory service.
     * <p>
     * {@value}.
     */
    String USER = "ldap.user";

    /**
     * Defines the <b>name</b> of a ldap data collection item.
     * <p>
     * {@value}.
     */
    String NAME = "ldap.name";

    /**
     * Defines the <b>ldap operation</b> applied when requesting or modifying information on a ldap directory service.
     * <p>
     * {@value}.
     */
    String OPERATION = "ldap.operation";

    /**
     * Defines the <b>ldap user attribute</b> applied on an user when requesting or searching in a ldap directory service.
     * <p>
     * {@value}.
     */
    String ATTRIBUTE = "ldap.attribute";

    /**
     * Defines the <b>ldap search filter</b> to apply when searching for subdirectories in a ldap directory service.
     * <p>
     * {@value}.
     */
    String FILTER = "ldap.filter";

    /**
     * Defines the <b>ldap page cookie</b> provided by the server from the previous request in the sequence. The cookie may be empty 
     * in the case it represents the first request or when the sequence of requests has been completed.
     * <p>
     * {@value}.
     */
    String PAGE_COOKIE = "ldap.page.cookie";
    
    /**
     * Defines the <b>ldap search controls countlimit</b>. The maximun number of entries to be returned as a result of the search. 0 indicates 
     * no limit: all entries will be returned.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_COUNT_LIMIT = "ldap.search.controls.count.limit";
    
    /**
     * Defines the <b>ldap search controls searchscope</b>. Specifies how deep in the directory tree the search will go. 
     * Value can be ldap.SCOPE_BASE, ldap.SCOPE_ONE, or ldap.SCOPE_SUBTREE.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_SEARCH_SCOPE = "ldap.search.controls.search.scope";
    
    /**
     * Defines the <b>ldap search controls timelimit</b>. The maximum number of milliseconds to wait for the enumeration
     * to return.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_TIME_LIMIT = "ldap.search.controls.time.limit";
    
    /**
     * Defines the <b>ldap search controls returning object</b>. true if the named objects are to be returned; otherwise false is returned.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_RETURNING_OBJECT = "ldap.search.controls.returning.object";
    
    /**
     * Defines the <b>ldap search controls deref link</b>. true if the links are to be dereferenced during the search; otherwise false is returned.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_DEREF_LINK = "ldap.search.controls.deref.link";
    
    /**
     * Defines the <b>ldap search controls returning attributes</b>. A null value indicates the attributes to be returned.
     * <p>
     * {@value}.
     */
    String SEARCH_CONTROLS_RETURNING_ATTRIBUTES = "ldap.search.controls.returning.attributes";
  }

  /**
   * Semantic attributes to be used when describing a <b>job execution</b>
   */
  public interface Job
  {
    /**
     * Defines the <b>name of a job</b>.
     * <p>
     * {@value}.
     */
    String NAME = "ivy.job.name";

    /**
     * Defines the <b>description of a job</b>.
     * <p>
     * {@value}.
     */
    String DESCRIPTION = "ivy.job.description";

    /**
     * Defines the <b>java class</b> providing the implementation of a job.
     * <p>
     * {@value}.
     */
    String CLASS = "ivy.job.class";

    /**
     * Defines the <b>fixed rate</b> of a job.
     * <p>
     * {@value}.
     */
    String FIXED_RATE = "ivy.job.fixedRate";

    /**
     * Defines the <b>time in ms</b> between two executions of a job.
     * <p>
     * {@value}.
     */
    String PERIOD = "ivy.job.period";

    /**
     * Defines the <b>formatted time</b> of the next job execution.
     * <p>
     * {@value}.
     */
    String NEXT_EXECUTION_TIME = "ivy.job.nextExecutionTime";

    /**
     * Defines the <b>cron expression</b> used to define when a scheduled job shall be executed.
     * <p>
     * {@value}.
     */
    String CRON_EXPRESSION = "ivy.job.cron.expression";

    /**
     * Defines the <b>cron human readable expression</b> expression used to define when a scheduled job shall be executed.
     * <p>
     * {@value}.
     */
    String CRON_HUMAN_READABLE_EXPRESSION = "ivy.job.cron.humanReadableExpression";
  }

  /**
   * Semantic attributes to be used when describing a <b>HTTP client/server request</b>
   */
  public interface Http
  {
    /**
     * Defines the <b>full HTTP server request URI</b> in the form {@code scheme://host:port/path?query}.
     * <p>
     * {@value}.
     */
    String URL = "http.url";

    /**
     * Defines the <b>HTTP request method</b>.
     * <p>
     * {@value}.
     */
    String METHOD = "http.method";

    /**
     * Defines the <b>HTTP reason phrase</b>.
     * <p>
     * {@value}.
     */
    String STATUS_REASON_PHRASE = "http.status.reason.phrase";

    /**
     * Defines the <b>HTTP response status code</b>.
     * <p>
     * {@value}.
     */
    String STATUS_CODE = "http.status.code";

    /**
     * Defines the <b>query string of the request URI</b>.
     * <p>
     * {@value}.
     */
    String QUERY = "http.query";

    /**
     * Defines the <b>scheme of the requested URI</b> of the request.
     * <p>
     * {@value}.
     */
    String PROTOCOL = "http.protocol";

    /**
     * Defines the <b>port of the requested URI</b> of the request.
     * <p>
     * {@value}.
     */
    String PORT = "http.port";

    /**
     * Defines the <b>session id</b> of the executed request.
     * <p>
     * {@value}.
     */
    String SESSION_ID = "http.sessionId";

    /**
     * Defines the <b>remote address of the HTTP client</b>.
     * <p>
     * {@value}.
     */
    String REMOTE_ADDRESS = "http.remoteAddr";

    /**
     * Defines the <b>remote user of the HTTP client</b>.
     * <p>
     * {@value}.
     */
    String REMOTE_USER = "http.remoteUser";

    /**
     * Defines the <b>HTTP response</b>.
     * <p>
     * {@value}.
     */
    String RESPONSE = "http.response";

    /**
     * Defines the <b>HTTP request</b>.
     * <p>
     * {@value}.
     */
    String REQUEST = "http.request";

    /**
     * Defines the <b>HTTP header prefix</b>.
     * <p>
     * {@value}.
     */
    String HEADER_PREFIX = "http.header.";
  }

  /**
   * Semantic attributes to be used when describing an <b>EventBeans</b> firings.
   */
  public interface EventBean
  {
    /**
     * Defines the <b>name of an event bean</b>.
     * <p>
     * {@value}.
     */
    String NAME = "ivy.event.bean.name";

    /**
     * Defines the <b>description of an event bean</b>.
     * <p>
     * {@value}.
     */
    String DESCRIPTION = "ivy.event.bean.description";

    /**
     * Defines the <b>java class</b> providing the implementation of an event bean.
     * <p>
     * {@value}.
     */
    String CLASS = "ivy.event.bean.class";

    /**
     * Defines the <b>firing reason</b> of event bean.
     * <p>
     * {@value}.
     */
    String FIRING_REASON = "ivy.event.bean.firing.reason";
  }

  /**
   * Semantic attributes to be used when describing an <b>Error</b> situation.
   */
  public interface Error
  {
    /**
     * Defines the <b>full name of a throwable class</b>.
     * <p>
     * {@value}.
     */
    String CLASS = "error.class";

    /**
     * Defines the <b>error message</b>.
     * <p>
     * {@value}.
     */
    String MESSAGE = "error.message";
  }

  /**
   * Semantic attributes to be used when describing a <b>database connection</b>
   */
  public interface Database
  {
    /**
     * Defines the <b>SQL statement</b> for queries and updates.
     * <p>
     * 
     * {@value}.
     */
    String STATEMENT = "sql.statement";

    /**
     * Defines the <b>SQL statement</b> with placeholders for queries and updates. Example would be:
     * {@code SELECT idtype FROM atype WHERE idtype =?}.
     * <p>
     * {@value}.
     */
    String PREPARED_STATEMENT = "sql.prepared.statement";

    /**
     * Defines the <b>JDBC connection url</b>.
     * <p>
     * {@value}.
     */
    String CONNECTION_URL = "jdbc.connection.url";

    /**
     * Defines the <b>JDBC connection driver</b>.
     * <p>
     * {@value}.
     */
    String CONNECTION_DRIVER = "jdbc.connection.driver";

    /**
     * Defines the <b>JDBC returned update count</b> after executing a SQL statement.
     * <p>
     * {@value}.
     */
    String UPDATE_COUNT = "jdbc.update.count";

    /**
     * Defines the <b>arguments used for prepared statements</b>.
     * <p>
     * {@value}.
     */
    String PREPARED_STATEMENT_ARGS_PREFIX = "sql.prepared.statement.args.";

    /**
     * Defines the <b>JDBC method signature</b> (e.g. setArray(int,Array)).
     * <p>
     * {@value}.
     */
    String METHOD = "jdbc.method.signature";

    /**
     * Defines the <b>JDBC result</b> returned from a pure JDBC method call (e.g. as a string representation).
     * <p>
     * {@value}.
     */
    String METHOD_RESULT = "jdbc.method.result";
  }

  /**
   * Semantic attributes used for cluster communication
   */
  public interface Cluster
  {
    /**
     * Defines the url of a clustered request.
     * <p>
     * {@value}.
     */
    String URL = "cluster.url";

    /**
     * Defines the message send over the cluster
     * <p>
     * {@value}.
     */
    String MESSAGE = "cluster.message";

    /**
     * Defines the request options send over the cluster
     * <p>
     * {@value}.
     */
    String REQUEST_OPTIONS = "custer.requestOptions";

    /**
     * Defines the responses received from the cluster members
     * <p>
     * {@value}.
     */
    String RESPONSES = "cluster.responses";

    /**
     * Defines the response message received from a cluster member.
     * <p>
     * {@value}.
     */
    String RESPONSE = "cluster.response";

    /**
     * Defines the Source used for clustered requests
     * <p>
     * {@value}.
     */
    String SOURCE = "cluster.source";

    /**
     * Defines the cluster view
     * <p>
     * {@value}.
     */
    String VIEW = "cluster.view";
  }

  /**
   * Semantic attributes to be used when describing an <b>application</b>
   */
  public interface Application
  {
    /**
     * Defines the <b>internal id</b> of the application.
     * <p>
     * {@value}.
     */
    String ID = "ivy.application.id";

    /**
     * Defines the <b>name</b> of the application.
     * <p>
     * {@value}.
     */
    String NAME = "ivy.application.name";

    /**
     * Defines the <b>version of the application</b>.
     * <p>
     * {@value}.
     */
    String VERSION = "ivy.application.version";
  }
}
