/*
 * Holds one name/value pair attached to a span, always storing the value as text. Each factory
 * turns its input into a string and goes through the private constructor, which checks both parts
 * for null and keeps the value as returned by SecurityMasker.mask for that name. attributes()
 * builds a list from a map under a shared name prefix. The nested interfaces only hold attribute
 * name constants.
 */
package ch.veltavan.ivy.trace;

import ch.veltavan.api.API;
import ch.veltavan.ivy.trace.internal.attribute.SecurityMasker;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This information will be attached to a {@link Span span}
 */
public class Attribute
{
  private final String name;
  private final String value;

  /**
   * Every factory ends here, so masking applies to all attributes, and value(), equals, hashCode
   * and toString all see the masked value.
   */
  private Attribute(String name, String value)
  {
    API.checkParameterNotNull(name, "name");
    API.checkParameterNotNull(value, "value");
    this.name = name;
    this.value = SecurityMasker.mask(name, value);
  }

  public static Attribute attribute(String name, Object value)
  {
    // Objects.toString turns a null value into the text "null", so a null value passes the
    // constructor check; a null name is still rejected.
    var strValue = Objects.toString(value);
    return new Attribute(name, strValue);
  }

  public static Attribute attribute(String name, int value)
  {
    // The String argument resolves to the Object overload, so attribute("count", 42) stores "42"
    // and goes through the same masking.
    return attribute(name, Integer.toString(value));
  }

  public static Attribute attribute(String name, long value)
  {
    return attribute(name, Long.toString(value));
  }

  public static List<Attribute> attributes(String namePrefix, Map<String, Object> attributes)
  {
    API.checkParameterNotNull(namePrefix, "namePrefix");
    // A null map yields an empty immutable list instead of an error, but a null prefix has already
    // been rejected above.
    if (attributes == null)
    {
      return List.of();
    }
    // The prefix is joined by plain concatenation with no separator added, so Http.HEADER_PREFIX
    // with key "Content-Type" gives "http.header.Content-Type". The list follows the map's
    // iteration order and is unmodifiable.
    return attributes.entrySet().stream()
            .map(entry -> attribute(namePrefix + entry.getKey(), entry.getValue()))
            .toList();
  }

  public String name()
  {
    return this.name;
  }

  public String value()
  {
    return this.value;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(this.name, this.value);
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
    // Requires the exact same runtime class, so an instance of a subclass never equals an
    // Attribute.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    Attribute other = (Attribute) obj;
    if (Objects.equals(this.name, other.name)
            && Objects.equals(this.value, other.value))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Prints the stored value, which is the masked one.
    return "Attribute [name=" + this.name + ", value=" + this.value + "]";
  }

  /**
   * The *_PREFIX constants end in a dot so they can be passed as namePrefix to attributes().
   */
  public interface Application
  {
    String ID = "ivy.application.id";
    String NAME = "ivy.application.name";
  }

  public interface Cluster
  {
    String URL = "cluster.url";
    String MESSAGE = "cluster.message";
    String REQUEST_OPTIONS = "cluster.requestOptions";
    String RESPONSES = "cluster.responses";
    String RESPONSE = "cluster.response";
    String SOURCE = "cluster.source";
    String VIEW = "cluster.view";
  }

  public interface Database
  {
    String STATEMENT = "sql.statement";
    String PREPARED_STATEMENT = "sql.prepared.statement";
    String CONNECTION_URL = "jdbc.connection.url";
    String CONNECTION_DRIVER = "jdbc.connection.driver";
    String UPDATE_COUNT = "jdbc.update.count";
    String PREPARED_STATEMENT_ARGS_PREFIX = "sql.prepared.statement.args.";
  }

  public interface Error
  {
    String CLASS = "error.class";
    String MESSAGE = "error.message";
  }

  public interface EventBean
  {
    String NAME = "ivy.event.bean.name";
    String DESCRIPTION = "ivy.event.bean.description";
    String CLASS = "ivy.event.bean.class";
    String FIRING_REASON = "ivy.event.bean.firing.reason";
  }

  public interface Http
  {
    String URL = "http.url";
    String METHOD = "http.method";
    String STATUS_REASON_PHRASE = "http.status.reason.phrase";

    String STATUS_CODE = "http.status.code";
    String QUERY = "http.query";
    String PROTOCOL = "http.protocol";
    String PORT = "http.port";
    String SESSION_ID = "http.sessionId";
    String REMOTE_ADDRESS = "http.remoteAddr";
    String REMOTE_USER = "http.remoteUser";
    String RESPONSE = "http.response";
    String REQUEST = "http.request";
    String HEADER_PREFIX = "http.header.";
  }

  public interface Job
  {
    String NAME = "ivy.job.name";
    String DESCRIPTION = "ivy.job.description";
    String CLASS = "ivy.job.class";
    String FIXED_RATE = "ivy.job.fixedRate";
    String PERIOD = "ivy.job.period";
    String NEXT_EXECUTION_TIME = "ivy.job.nextExecutionTime";
    String CRON_EXPRESSION = "ivy.job.cron.expression";
    String CRON_HUMAN_READABLE_EXPRESSION = "ivy.job.cron.humanReadableExpression";
  }

  public interface Ldap
  {
    String URL = "ldap.url";
    String USER = "ldap.user";
    String NAME = "ldap.name";
    String OPERATION = "ldap.operation";
    String ATTRIBUTE = "ldap.attribute";
    String FILTER = "ldap.filter";
    String PAGE_COOKIE = "ldap.page.cookie";
    String SEARCH_CONTROLS_COUNT_LIMIT = "ldap.search.controls.count.limit";
    String SEARCH_CONTROLS_SEARCH_SCOPE = "ldap.search.controls.search.scope";
    String SEARCH_CONTROLS_TIME_LIMIT = "ldap.search.controls.time.limit";
    String SEARCH_CONTROLS_RETURNING_OBJECT = "ldap.search.controls.returning.object";
    String SEARCH_CONTROLS_DEREF_LINK = "ldap.search.controls.deref.link";
    String SEARCH_CONTROLS_RETURNING_ATTRIBUTES = "ldap.search.controls.returning.attributes";
  }

  public interface Pmv
  {
    String ID = "ivy.pmv.id";
    String VERSION_NAME = "ivy.pmv.version";
  }

  public interface Request
  {
    String ID = "ivy.request.id";
    String PATH = "ivy.request.path";
    String PARAMETER_PREFIX = "ivy.request.parameter.";
  }

  public interface Rest
  {
    String CLIENT = "ivy.rest.client";
  }

  public interface Session
  {
    String ID = "ivy.session.id";
    String USER_NAME = "ivy.session.user";
  }

  public interface SystemDatabase
  {
    String TRANSACTION_ID = "ivy.sys.db.transaction.id";
    String PRODUCT_NAME = "ivy.sys.db.product.name";
    String PRODUCT_VERSION = "ivy.sys.db.product.version";
    String VERSION = "ivy.sys.db.version";
  }

  public interface Task
  {
    String ID = "ivy.task.id";
    String NAME = "ivy.task.name";
    String FAILURE_BEHAVIOUR = "ivy.task.failure.behaviour";
  }

  public interface WebService
  {
    String NAME = "ivy.webservice.name";
    String DESCRIPTION = "ivy.webservice.description";
    String FRAMEWORK = "ivy.webservice.famework";
    String SERVICE_CLASS = "ivy.webservice.service.class";
    String OPERATION = "ivy.webservice.operation";
    String PARAMETER_PREFIX = "ivy.webservice.param.";
  }
}
