package ch.veltavan.ivy.application.config.schema;

import ch.veltavan.ivy.application.config.schema.override.ConfigurableRestClientSchema;
import ch.veltavan.ivy.application.config.schema.override.ConfigurableWsClientSchema;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.RemoteRef;

import java.util.Map;

@JsonPropertyOrder({
  "SecuritySystem",
  "OverrideProject",
  "Data",
  "StandardProcess",
  "Jsf",
  "Databases",
  "RestClients",
  "WebServiceClients"
})
public class AppSchemaRoot
{
  /** The security system manages users and roles and must be referred by name.
   * <br>This setting is only evaluated at deployment time when the application not already exists!
   * <br>You can not change the security system of an application later on.
   */
  @JsonPropertyDescription("""
    The security system manages users and roles and must be referred by name.
    This setting is only evaluated at deployment time when the application not already exists!
    You can not change the security system of an application later on.""")
  @JsonProperty(defaultValue = "default")
  public String SecuritySystem;
  /** Defines a project containing overriding SubProcesses, HtmlDialogs or CMS entries for a dependent project.
   * <br>This allows you to customize generic solutions with minimal effort.
   * <br>The overriding project must be declared in the format <group-id>:<project-id> (e.g. ch.veltavan.ivy:overrideProject).
   * <br>These identifiers can be copied from the ivy project deployment definition (pom.xml).
   * <br>@designer.guide.url@/how-to/overrides.html
   */
  @JsonPropertyDescription("""
    Defines a project containing overriding SubProcesses, HtmlDialogs or CMS entries for a dependent project.
    This allows you to customize generic solutions with minimal effort.
    The overriding project must be declared in the format <group-id>:<project-id> (e.g. ch.veltavan.ivy:overrideProject).
    These identifiers can be copied from the ivy project deployment definition (pom.xml).
    @designer.guide.url@/how-to/overrides.html""")
  public String OverrideProject;
  /** Currently active business calendar for this application. */
  @JsonPropertyDescription("Currently active business calendar for this application.")
  public String BusinessCalendar;
  
  // Nests under the YAML key "Data". Its only entry is deprecated for removal.
  public DataSchema Data;
  // If FilesDirectory is removed, this class becomes an empty object in the schema while the Data
  // key remains.
  public static class DataSchema
  {
    /** DEPRECATED: All runtime data will be stored by default in Data.Directory specified in ivy.yaml. Use Data.Directory
     * <br>to change the location of stored files.
     * <br>
     * <br>Application folder where application files are stored. It overrides the root file folder setting.
     * <br>A change in this setting will NOT automatically move existing application files to the new location, so you need to move files manually.
     * <br>Absolute and relative (to the engine root directory) paths are supported.
     * <br>If not set the files will be stored under the path Data.Directory configured in ivy.yaml.
     * <br>[restart required] for existing apps
     */
    @JsonPropertyDescription("""
      DEPRECATED: All runtime data will be stored by default in Data.Directory specified in ivy.yaml. Use Data.Directory
      to change the location of stored files.
      
      Application folder where application files are stored. It overrides the root file folder setting.
      A change in this setting will NOT automatically move existing application files to the new location, so you need to move files manually.
      Absolute and relative (to the engine root directory) paths are supported.
      If not set the files will be stored under the path Data.Directory configured in ivy.yaml.
      [restart required] for existing apps""")
    @Deprecated(since = "12.0", forRemoval = true)
    public String FilesDirectory;
  }
  
  // Nests under the YAML key "StandardProcess".
  public StandardProcessSchema StandardProcess;
  public static class StandardProcessSchema
  {
    /** Standard processes are a set of predefined processes, which you can customize in your ivy project.
     * <br>To enable these custom processes, the library id of the ivy project must be specified here.
     * <br>The library id is <group-id>:<project-id> from the ivy project deployment definition.
     * <br>e.g the library id of the portal template is "ch.veltavan.ivy.project.portal:portalTemplate"
     * <br>The default is 'auto' which means auto detection of standard process in your application
     * <br>@designer.guide.url@/user-interface/default-pages
     */
    @JsonPropertyDescription("""
      Standard processes are a set of predefined processes, which you can customize in your ivy project.
      To enable these custom processes, the library id of the ivy project must be specified here.
      The library id is <group-id>:<project-id> from the ivy project deployment definition.
      e.g the library id of the portal template is "ch.veltavan.ivy.project.portal:portalTemplate"
      The default is 'auto' which means auto detection of standard process in your application
      @designer.guide.url@/user-interface/default-pages""")
    @JsonProperty(defaultValue = "auto")
    public String DefaultPages;
  }
  
  // Nests under the YAML key "Jsf".
  public JsfSchema Jsf;
  // The theme field is mapped to the dotted key "primefaces.theme", so the YAML key differs from
  // the Java name. Searching for the field name alone will not find its uses in YAML files.
  public static class JsfSchema
  {
    /** JSF Primefaces Theme that is used by HTML Dialogs
     * <br>Standard themes:
     * <br> vela, saga, arya
     * <br>Freya themes:
     * <br> freya-ivy-light, freya-ivy-dark
     * <br>Deprecated themes:
     * <br> luna-amber, luna-blue, luna-green, luna-pink, nova-colored, nova-dark, nova-light
     * <br>This configuration has no effect if theme is specified in the xhtml template.
     * <br>@designer.guide.url@/user-interface/user-dialogs/html-dialog-themes.html
     */
    @JsonPropertyDescription("""
        JSF Primefaces Theme that is used by HTML Dialogs
        Standard themes:
         vela, saga, arya
        Freya themes:
         freya-ivy-light, freya-ivy-dark
        Deprecated themes:
         luna-amber, luna-blue, luna-green, luna-pink, nova-colored, nova-dark, nova-light
        This configuration has no effect if theme is specified in the xhtml template.
        @designer.guide.url@/user-interface/user-dialogs/html-dialog-themes.html""")
    @JsonProperty(value = "primefaces.theme", defaultValue = "freya-ivy-light")
    public String primefacesTheme;
  }

  /** Rest Clients are defined in ivy projects with a name.
   * <br>Any configuration from those clients can be overridden by addressing the client by name.
   */
  @JsonPropertyDescription("""
    Rest Clients are defined in ivy projects with a name.
    Any configuration from those clients can be overridden by addressing the client by name.""")
  public Map<String, ConfigurableRestClientSchema> RestClients;

  /** Web Service Clients are defined in ivy projects with a name.
   * <br>Any configuration from those clients can be overridden by addressing the client with its name.
   */
  @JsonPropertyDescription("""
    Web Service Clients are defined in ivy projects with a name.
    Any configuration from those clients can be overridden by addressing the client with its name.""")
  public Map<String, ConfigurableWsClientSchema> WebServiceClients;

  /** Databases are defined in ivy projects with a name.
   * <br>Connection details from those databases can be overridden by addressing the database by name.
   */
  @JsonPropertyDescription("""
    Databases are defined in ivy projects with a name.
    Connection details from those databases can be overridden by addressing the database by name.""")
  @RemoteRef("/app/${config.version}/databases.json#/$defs/Map(String,DatabaseSchema)")
  public Object Databases;
  
  /** Business calendars are organized as trees, with one root / default calendar and an arbitrary number of child calendars.
   * <br>Child business calendars inherit the values of their parent. A parent can be the root calendar or any child calendar.
   * <br>
   * <br>At least one root calendar needs to be defined. If non is configured, a root / default calendar will be created automatically
   * <br>with following default values:
   * <br>- Parent is empty
   * <br>- First day of week is: Monday
   * <br>- Working times are: 'morning: 8:00 - 12:00' and 'afternoon: 13:00 - 17:00'
   * <br>
   * <br>You can reference a business calendars in a ivy projects by its name. E.g ivy.cal.get("myRootBusinessCalendar")
   * <br>@engine.guide.url@/configuration/advanced-configuration.html#business-calendar
   */
  @JsonPropertyDescription("""
    Business calendars are organized as trees, with one root / default calendar and an arbitrary number of child calendars.
    Child business calendars inherit the values of their parent. A parent can be the root calendar or any child calendar.
    
    At least one root calendar needs to be defined. If non is configured, a root / default calendar will be created automatically
    with following default values:
    - Parent is empty
    - First day of week is: Monday
    - Working times are: 'morning: 8:00 - 12:00' and 'afternoon: 13:00 - 17:00'
    
    You can reference a business calendars in a ivy projects by its name. E.g ivy.cal.get("myRootBusinessCalendar")
    @engine.guide.url@/configuration/advanced-configuration.html#business-calendar""")
  @RemoteRef("/app/${config.version}/business-calendars.json#/$defs/Map(String,BusinessCalendarSchema)")
  public Object BusinessCalendars;

  /** Variables are defined in ivy projects.
   * <br>All of them can be overridden.
   */
  @JsonPropertyDescription("""
    Variables are defined in ivy projects.
    All of them can be overridden.""")
  @RemoteRef("/app/${config.version}/variables.json#/$defs/VariableMap")
  public Object Variables;
}
