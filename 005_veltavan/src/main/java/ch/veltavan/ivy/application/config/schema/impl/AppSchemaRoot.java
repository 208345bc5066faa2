/*
 * Describes the structure of app.yaml as a Java class from which a JSON schema is built: each
 * public field is a top-level key spelled exactly as the field name, and Jackson annotations
 * supply descriptions, defaults and property order. Nested static classes give the shape of the
 * Data, StandardProcess and Jsf sections, while the map-valued sections are typed Object and point
 * through @RemoteRef to definitions in separate versioned schema documents. The class holds no
 * behaviour; AppSchemaContributor hands it out as the schema for the app file.
 */
package ch.veltavan.ivy.application.config.schema.impl;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import io.github.axonivy.json.schema.annotations.RemoteRef;

/**
 * Only seven keys are ordered explicitly; Jackson places unlisted properties such as
 * BusinessCalendar, BusinessCalendars and Variables after them, so a new field lands at the end
 * unless it is added here.
 */
@JsonPropertyOrder({"OverrideProject", "Data", "StandardProcess", "Jsf", "Databases", "RestClients", "WebServiceClients"})
public class AppSchemaRoot
{

  // Fields are public and capitalised because the field name itself is the YAML key; renaming one
  // changes the accepted configuration key.
  @JsonPropertyDescription("""
      Defines a project containing overriding SubProcesses, HtmlDialogs or CMS entries for a dependent project.
      This allows you to customize generic solutions with minimal effort.
      The overriding project must be declared in the format <group-id>:<project-id> (e.g. ch.veltavan.ivy:overrideProject).
      These identifiers can be copied from the ivy project deployment definition (pom.xml).
      @doc.url.current@/getting-productive/workflow/overrides/index.html"""
  )
  public String OverrideProject;

  // Holds a single calendar name, distinct from the BusinessCalendars map below that defines the
  // calendars themselves.
  @JsonPropertyDescription("Currently active business calendar for this application."
  )
  public String BusinessCalendar;

  // No description here; the section's content comes from the nested DataSchema fields.
  public DataSchema Data;

  public StandardProcessSchema StandardProcess;

  public JsfSchema Jsf;

  // Typed Object so the Java type contributes no structure; the ${config.version} placeholder in
  // the reference path selects the version of the referenced document, and the fragment names the
  // map definition inside it.
  @JsonPropertyDescription("""
      Rest Clients are defined in ivy projects with a name.
      Any configuration from those clients can be overridden by addressing the client by name."""
  )
  @RemoteRef("/app/${config.version}/rest-clients.json#/$defs/Map(String,AppRestClient)")
  public Object RestClients;

  @JsonPropertyDescription("""
      Web Service Clients are defined in ivy projects with a name.
      Any configuration from those clients can be overridden by addressing the client with its name."""
  )
  @RemoteRef("/app/${config.version}/webservice-clients.json#/$defs/Map(String,AppWsClient)")
  public Object WebServiceClients;

  @JsonPropertyDescription("""
      Databases are defined in ivy projects with a name.
      Connection details from those databases can be overridden by addressing the database by name."""
  )
  @RemoteRef("/app/${config.version}/databases.json#/$defs/Map(String,Database)")
  public Object Databases;

  @JsonPropertyDescription("""
      Business calendars are organized as trees, with one root / default calendar and an arbitrary number of child calendars.
      Child business calendars inherit the values of their parent. A parent can be the root calendar or any child calendar.

      At least one root calendar needs to be defined. If non is configured, a root / default calendar will be created automatically
      with following default values:
      - Parent is empty
      - First day of week is: Monday
      - Working times are: 'morning: 8:00 - 12:00' and 'afternoon: 13:00 - 17:00'

      You can reference a business calendars in a ivy projects by its name. E.g ivy.cal.get("myRootBusinessCalendar")
      @engine.guide.url@/configuration/advanced-configuration.html#business-calendar"""
  )
  @RemoteRef("/app/${config.version}/business-calendars.json#/$defs/Map(String,BusinessCalendarSchema)")
  public Object BusinessCalendars;

  @JsonPropertyDescription("""
      Variables are defined in ivy projects.
      All of them can be overridden."""
  )
  @RemoteRef("/app/${config.version}/variables.json#/$defs/VariableMap")
  public Object Variables;

  /**
   * Data settings
   */
  public static class DataSchema
  {
    /**
     * The Java deprecation mark only flags use in code; the notice for configuration authors lives
     * in the description text.
     */
    @Deprecated(since = "12.0", forRemoval = true)
    @JsonPropertyDescription("""
        DEPRECATED: All runtime data will be stored by default in Data.Directory specified in ivy.yaml. Use Data.Directory
        to change the location of stored files.

        Application folder where application files are stored. It overrides the root file folder setting.
        A change in this setting will NOT automatically move existing application files to the new location, so you need to move files manually.
        Absolute and relative (to the engine root directory) paths are supported.
        If not set the files will be stored under the path Data.Directory configured in ivy.yaml.
        [restart required] for existing apps"""
    )
    public String FilesDirectory;

  }

  /**
   * Definition of the standard process
   */
  public static class StandardProcessSchema
  {
    @JsonPropertyDescription("""
        Standard processes are a set of predefined processes, which you can customize in your ivy project.
        To enable these custom processes, the library id of the ivy project must be specified here.
        The library id is <group-id>:<project-id> from the ivy project deployment definition.
        e.g the library id of the portal template is "ch.veltavan.ivy.project.portal:portalTemplate"
        The default is 'auto' which means auto detection of standard process in your application
        @doc.url.current@/getting-productive/user-interface/default-pages/index.html"""
    )
    @JsonProperty(defaultValue = "auto")
    public String DefaultPages;
  }

  /**
   * Configuration settings for JSF technology
   */
  public static class JsfSchema
  {
    /**
     * The explicit name is needed because the YAML key primefaces.theme contains a dot, which a
     * Java field name cannot; the field name itself never appears in the schema.
     */
    @JsonPropertyDescription("""
        JSF Primefaces Theme that is used by HTML Dialogs
        Standard themes:
         saga
        Freya themes:
         freya-ivy-light, freya-ivy-dark
        This configuration has no effect if theme is specified in the xhtml template.
        @doc.url.current@/getting-productive/user-interface/user-dialogs/html-dialog-themes.html"""
    )
    @JsonProperty(value = "primefaces.theme", defaultValue = "freya-ivy-light")
    public String primefacesTheme;
  }
}
