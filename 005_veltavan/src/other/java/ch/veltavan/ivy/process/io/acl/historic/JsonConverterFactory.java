/*
 * Collects every process JSON converter into one list, grouped by version, and hands it with a
 * current and a target version to JsonConverterScenario.create, which returns the converters for
 * that migration. The groups are declared newest first but concatenated oldest first in the static
 * block, so the combined list runs from LE111 to LTS14. Each converter instance is created once at
 * class load and shared by every call.
 */
package ch.veltavan.ivy.process.io.acl.historic;

import ch.veltavan.ivy.json.history.JsonConverter;
import ch.veltavan.ivy.json.history.JsonConverterScenario;
import ch.veltavan.ivy.json.history.JsonVersion;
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

import java.util.ArrayList;
import java.util.List;

public class JsonConverterFactory {

  /**
   * Last group in the combined list; its three converters sit at indices 36 to 38.
   */
  private static final List<JsonConverter> LTS14 = List.of(
          new ProjectSchemaRefConverter(),
          new RemoveThirdpartyConverter(),
          new Jackson3JsonNodeConverter());
  /**
   * Single converter at index 35, between the LE131 and LTS14 groups.
   */
  private static final List<JsonConverter> LE132 = List.of(
          new DropSmallIconHintsConverter());
  /**
   * Indices 32 to 34; in list order RoleToRolesConverter comes before
   * MultipleRolesForTaskResponsible.
   */
  private static final List<JsonConverter> LE131 = List.of(
          new RoleToRolesConverter(),
          new MultipleRolesForTaskResponsible(),
          new AnonymousStartsConverter());
  /**
   * One converter at index 31, after LE113.
   */
  private static final List<JsonConverter> LTS12 = List.of(
          new LTS12VersionConverter());
  /**
   * One converter at index 30, directly after the LE112 group.
   */
  private static final List<JsonConverter> LE113 = List.of(
          new LE113VersionConverter());
  /**
   * Indices 27 to 29, right after the last LE111 converter.
   */
  private static final List<JsonConverter> LE112 = List.of(
          new RemoveWebPageConverter(),
          new AlternativeConditionsConverter(),
          new JavaBeanUserConfigConverter());
  /**
   * Largest group, 27 converters at indices 0 to 26; it is added first, so its converters precede
   * every other group. SchemaRefConverter here is the same class whose parsePreSchemaFormat
   * ProcessVersionIO uses when the $schema field yields no version.
   */
  private static final List<JsonConverter> LE111 = List.of(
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
   * Mutable list filled once by the static block below; with 27+3+1+1+3+1+3 entries it holds 39
   * converters.
   */
  private static final List<JsonConverter> CONVERTERS = new ArrayList<>();
  static {
    // Static initializers run in text order, so the groups above are already built here; moving
    // this block above them would pass null to addAll and fail class initialization. The add order
    // fixes the combined order: LE111, LE112, LE113, LTS12, LE131, LE132, LTS14.
    CONVERTERS.addAll(LE111);
    CONVERTERS.addAll(LE112);
    CONVERTERS.addAll(LE113);
    CONVERTERS.addAll(LTS12);
    CONVERTERS.addAll(LE131);
    CONVERTERS.addAll(LE132);
    CONVERTERS.addAll(LTS14);
  }

  /**
   * Passes the full combined list on every call; choosing which converters apply between the
   * current and target versions is left to JsonConverterScenario.create.
   */
  public static List<JsonConverter> getConverters(JsonVersion current, JsonVersion target) {
    return JsonConverterScenario.create(CONVERTERS, current, target);
  }

}
