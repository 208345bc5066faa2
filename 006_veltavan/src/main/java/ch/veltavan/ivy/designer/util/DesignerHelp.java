/*
 * Opens pages of the designer guide in the workbench's external browser. Each named method passes
 * a relative page path, sometimes with an anchor, to open. open prefixes the guide base URL from
 * Advisor and hands the result to openUrl. processElementPath only builds and returns such a URL
 * without opening it. Failures while opening are logged rather than thrown, so callers get no
 * signal when the page cannot be shown.
 */
package ch.veltavan.ivy.designer.util;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.log.Logger;

import java.net.URI;

import org.eclipse.ui.PlatformUI;

/**
 * Holds only static methods; the private constructor blocks instantiation.
 */
public final class DesignerHelp
{
  private final static Logger LOGGER = Logger.getLogger(DesignerHelp.class);

  private DesignerHelp()
  {
  }
  
  /**
   * Every exception from the chain is caught. This includes the IllegalArgumentException from
   * URI.create on malformed text and the exception toURL throws for a URI that is not absolute, so
   * a bad URL only produces a log entry.
   */
  public static void openUrl(String url)
  {
    try
    {
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(URI.create(url).toURL());
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not open link ''{0}'' in external web browser.", ex, url);
    }
  }

  public static void open(String path)
  {
    // Base and path are joined by plain concatenation, so any slash between them must already end
    // the base value.
    String url = Advisor.instance().designerGuideUrl() + path;
    openUrl(url);
  }

  /**
   * The full URL of the guide page of a process element; null for a null id. The id is
   * lower-cased to give the page name.
   */
  public static String processElementPath(String id)
  {
    if (id == null)
    {
      return null;
    }
    // Locale.ROOT keeps the lower-casing independent of the default locale, whose rules could map
    // letters such as 'I' differently. For example, id "EndPage" yields base +
    // "process-modeling/process-elements/endpage.html".
    return Advisor.instance().designerGuideUrl() + "process-modeling/process-elements/" + id.toLowerCase(java.util.Locale.ROOT) + ".html";
  }

  public static void index()
  {
    // DesignerHelpHandler calls this method to open the guide's start page when its command runs.
    open("index.html");
  }

  public static void overrides()
  {
    open("how-to/overrides.html");
  }

  public static void entityClassEditor()
  {
    open("data-modeling/persistence/entity-class-editor.html");
  }

  public static void dataClassEditor()
  {
    // The text after '#' reaches URI.create as a fragment, so the browser jumps to that section of
    // the page.
    open("data-modeling/data-classes.html#data-class-editor");
  }

  public static void newEntityClassWizard()
  {
    open("data-modeling/persistence/new-entity-class-wizard.html");
  }

  public static void newDataClassWizard()
  {
    open("data-modeling/data-classes/data-classes.html#new-data-class-wizard");
  }

  public static void persistenceConfigurationEditor()
  {
    open("data-modeling/persistence/persistence-configuration-editor.html");
  }

  public static void persistenceGenerateSchema()
  {
    open("data-modeling/persistence/generate-database-schema.html");
  }

  public static void configRestClients()
  {
    open("configuration/rest-clients.html");
  }

  public static void configWebServiceClients()
  {
    open("configuration/webservice-clients.html");
  }

  /**
   * The role editor and the test user editor share one page and differ only in the anchor.
   */
  public static void configRoles()
  {
    open("configuration/roles-users.html#role-editor");
  }

  public static void configUsers()
  {
    open("configuration/roles-users.html#test-user-editor");
  }

  public static void configDatabase()
  {
    open("configuration/databases.html");
  }

  public static void htmlDialogMultiViews()
  {
    open("user-interface/user-dialogs/html-dialog-multiple-views.html");
  }

  public static void newUserDialogWizard()
  {
    open("user-interface/user-dialogs/new-user-dialog-wizard.html");
  }

  public static void userDialogConcept()
  {
    open("user-interface/user-dialogs/index.html");
  }

  public static void refactoringWizards()
  {
    // This method and the move, delete, rename and copy variants below all open
    // common-ui-components.html, each at its own anchor.
    open("introduction/common-ui-components.html#refactoring-wizards");
  }

  public static void refactoringWizardsMove()
  {
    open("introduction/common-ui-components.html#move-wizard");
  }

  public static void refactoringWizardsDelete()
  {
    open("introduction/common-ui-components.html#delete-wizard");
  }

  public static void refactoringWizardsRename()
  {
    open("introduction/common-ui-components.html#rename-wizard");
  }

  public static void refactoringWizardsCopy()
  {
    open("introduction/common-ui-components.html#copy-wizard");
  }

  /**
   * The Java setting lives on the project preferences page used by projectPreferences, not on the
   * introduction preferences page used by the next four methods.
   */
  public static void prefJava()
  {
    open("process-modeling/projects/preferences.html#java");
  }

  public static void prefProcessEditor()
  {
    open("introduction/preferences.html#process-editor-settings");
  }

  public static void prefProcessEngine()
  {
    open("introduction/preferences.html#process-engine-settings");
  }

  public static void prefIvyScript()
  {
    open("introduction/preferences.html#ivyscript-editor-settings");
  }

  public static void prefSslClient()
  {
    open("introduction/preferences.html#ssl-client-settings");
  }

  public static void prefEmail()
  {
    open("introduction/preferences.html#email-settings");
  }

  public static void projectGraphView()
  {
    open("process-modeling/projects/deployment.html#project-graph-view");
  }

  public static void newCaseMapWizard()
  {
    open("process-modeling/casemap.html#case-map-wizard");
  }

  public static void debugging()
  {
    open("process-modeling/simulation/debugger.html");
  }

  public static void simulation()
  {
    open("process-modeling/simulation/simulation.html");
  }

  public static void deploymentDescriptorEditor()
  {
    open("process-modeling/projects/deployment.html#deployment-descriptor-editor");
  }

  public static void projectPreferences()
  {
    open("process-modeling/projects/preferences.html");
  }

  public static void prefIvyScriptEngine()
  {
    open("process-modeling/projects/preferences.html#ivyscript-engine");
  }

  public static void newProcessGroupWizard()
  {
    open("process-modeling/process-modeling/new-process-group-wizard.html");
  }

  public static void newProcessWizard()
  {
    open("process-modeling/process-modeling/new-process-wizard.html");
  }

  public static void exportProject()
  {
    open("process-modeling/projects/exporting.html");
  }

  public static void importProject()
  {
    open("process-modeling/projects/importing.html");
  }

  public static void projectView()
  {
    open("process-modeling/projects/ivyProjectView.html");
  }

  public static void newProjectWizard()
  {
    open("process-modeling/projects/newProjectWizard.html");
  }

  /**
   * Rule files point into a how-to page, and the anchor selects its section on decision tables and
   * DRL files.
   */
  public static void newRuleFileWizard()
  {
    open("how-to/rule-engine.html#decision-tables-and-drl-files");
  }

}
