/*
 * Holds the process JSON converters and selects those that bring a process from an older format
 * version forward. Two mechanisms coexist. The maintained JsonConverter list is filtered to
 * converters whose version is newer than the process's version and then sorted by version. The
 * json.history converters are grouped, concatenated into one ordered list, and handed to
 * JsonConverterScenario.create together with the current and target versions. Both lists are built
 * once, when the class loads, and are immutable.
 */
package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonConverterScenario;
import ch.veltavan.ivy.process.io.JsonVersion;
import ch.veltavan.ivy.process.io.acl.historic.v100.LTS10VersionConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.cache.DataCacheEnvironmentConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.connect.ConnectorConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.db.QueryConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.dialog.CallParamsRemover;
import ch.veltavan.ivy.process.io.acl.historic.v111.dialog.DialogIdConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.java.IntermediateWaitEventConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.java.ProgramInterfaceConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.java.ThirdpartyElementConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.mail.HeaderNamesConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.mail.MessageConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.page.EndPageConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.rest.RestClientCallConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.schema.SchemaProcessRefConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.schema.SchemaRefConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.script.SudoConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.soap.WebServiceCallConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.ErrorEndConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.ProgramStartConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.RequestLinkConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.RequestStartConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.SignatureConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.starts.WebserviceStartConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.tags.TagsConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.CustomFieldConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.PriorityConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.ResponsibleConverter;
import ch.veltavan.ivy.process.io.acl.historic.v111.task.TasksMapConverter;
import ch.veltavan.ivy.process.io.acl.historic.v112.alternative.AlternativeConditionsConverter;
import ch.veltavan.ivy.process.io.acl.historic.v112.java.JavaBeanUserConfigConverter;
import ch.veltavan.ivy.process.io.acl.historic.v112.webpage.RemoveWebPageConverter;
import ch.veltavan.ivy.process.io.acl.historic.v113.LE113VersionConverter;
import ch.veltavan.ivy.process.io.acl.historic.v12.LTS12VersionConverter;
import ch.veltavan.ivy.process.io.acl.historic.v131.activator.MultipleRolesForTaskResponsible;
import ch.veltavan.ivy.process.io.acl.historic.v131.anonymous.AnonymousStartsConverter;
import ch.veltavan.ivy.process.io.acl.historic.v131.roles.RoleToRolesConverter;
import ch.veltavan.ivy.process.io.acl.historic.v132.icon.DropSmallIconHintsConverter;
import ch.veltavan.ivy.process.io.acl.historic.v140.jackson3.Jackson3JsonNodeConverter;
import ch.veltavan.ivy.process.io.acl.historic.v140.schema.ProjectSchemaRefConverter;
import ch.veltavan.ivy.process.io.acl.historic.v140.thirdparty.RemoveThirdpartyConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbConditionMacroConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbFieldScriptingConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbXmlConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.db.DbXmlCrudConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.ActivityLabelOffsetRemoveConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.ClassicStyleConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.label.LabelOffsetAndDefaultHeightConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.mail.MailConversion;
import ch.veltavan.ivy.process.io.acl.historic.v94.pi.PiWaitEnhancedConverter;
import ch.veltavan.ivy.process.io.acl.historic.v94.process.ProcessConfigConverter;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Only static members; callers go through the two getConverters overloads.
 */
public class JsonConverterFactory
{

  /**
   * Declaration order here does not decide run order, because selectConverters sorts by version.
   * Converters with equal versions keep this listed order, since the stream sort is stable.
   */
  private static final List<JsonConverter> CONVERTERS = List.of(
          new MailConversion(),
          new DbXmlConversion(),
          new DbXmlCrudConversion(),
          new DbFieldScriptingConverter(),
          new DbConditionMacroConverter(),
          new PiWaitEnhancedConverter(),
          new ActivityLabelOffsetRemoveConverter(),
          new ClassicStyleConverter(),
          new LabelOffsetAndDefaultHeightConverter(),
          new ProcessConfigConverter(),
          new LTS10VersionConverter());

  /**
   * The fully qualified type tells the json.history JsonConverter apart from this package's
   * interface of the same simple name. The two are not interchangeable.
   */
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LTS14 = List.of(
          new ProjectSchemaRefConverter(),
          new RemoveThirdpartyConverter(),
          new Jackson3JsonNodeConverter());
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LE132 = List.of(
          new DropSmallIconHintsConverter());
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LE131 = List.of(
          new RoleToRolesConverter(),
          new MultipleRolesForTaskResponsible(),
          new AnonymousStartsConverter());
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LTS12 = List.of(
          new LTS12VersionConverter());
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LE113 = List.of(
          new LE113VersionConverter());
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LE112 = List.of(
          new RemoveWebPageConverter(),
          new AlternativeConditionsConverter(),
          new JavaBeanUserConfigConverter());
  /**
   * Run order inside this group is the listed order, because VERSIONED keeps it and applies no
   * sort.
   */
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> LE111 = List.of(
          new DataCacheEnvironmentConverter(),
          new TagsConverter(),
          new SudoConverter(),
          new DialogIdConverter(),
          new CallParamsRemover(),
          new PriorityConverter(),
          new ResponsibleConverter(),
          new CustomFieldConverter(),
          new HeaderNamesConverter(),
          new MessageConverter(),
          new QueryConverter(),
          new ConnectorConverter(),
          new TasksMapConverter(),
          new SignatureConverter(),
          new EndPageConverter(),
          new SchemaRefConverter(),
          new WebServiceCallConverter(),
          new RestClientCallConverter(),
          new RequestStartConverter(),
          new RequestLinkConverter(),
          new ErrorEndConverter(),
          new ProgramStartConverter(),
          new WebserviceStartConverter(),
          new ProgramInterfaceConverter(),
          new IntermediateWaitEventConverter(),
          new ThirdpartyElementConverter(),
          new SchemaProcessRefConverter());
  /**
   * The groups oldest first (LE111 up to LTS14), so converters for older formats come before those
   * for newer ones; a new version's group belongs after LTS14, and entries within a group keep their
   * listed order. Because the same list serves every version pair, it must hold every converter ever
   * needed. It must stay declared below the groups: static initialisers run in text order.
   */
  private static final List<ch.veltavan.ivy.json.history.JsonConverter> VERSIONED = Stream.of(
          LE111, LE112, LE113, LTS12, LE131, LE132, LTS14)
          .flatMap(List::stream)
          .toList();

  /**
   * The converters of the versioned process schema (json history) between current and target.
   */
  public static List<ch.veltavan.ivy.json.history.JsonConverter> getConverters(ch.veltavan.ivy.json.history.JsonVersion current,
          ch.veltavan.ivy.json.history.JsonVersion target)
  {
    // The whole VERSIONED list is passed on each call. Choosing the entries that apply between
    // current and target is left to JsonConverterScenario.
    return JsonConverterScenario.create(VERSIONED, current, target);
  }

  /**
   * @return maintained converters
   */
  public static List<JsonConverter> getConverters(JsonVersion version)
  {
    // Only the process's own version is used here. Any upper bound must be applied by the caller,
    // as JsonProcessMigrator.migrateTo does with its target.
    return selectConverters(CONVERTERS, version);
  }

  /**
   * Provides a sorted list that contains all converters legacy enough for <code>version</code>.
   */
  static List<JsonConverter> selectConverters(List<JsonConverter> converters, JsonVersion version)
  {
    // A converter whose version equals the process's is dropped, since isOlderThan is false for
    // equal versions. For example, a process at version A with converters for B and C, both newer
    // and C newer than B, gets [B, C]; a converter for A itself is excluded.
    return converters.stream()
            .filter(converter -> version.isOlderThan(converter.version()))
            .sorted(olderBeforeNewer())
            .collect(Collectors.toList());
  }

  private static Comparator<? super JsonConverter> olderBeforeNewer()
  {
    // Ascending order by JsonVersion.compareTo, so each converter sees the output of those for
    // older versions.
    return (c1, c2) -> c1.version().compareTo(c2.version());
  }

}
