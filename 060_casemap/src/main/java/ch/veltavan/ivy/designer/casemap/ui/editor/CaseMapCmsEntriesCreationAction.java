package ch.veltavan.ivy.designer.casemap.ui.editor;

import ch.veltavan.ivy.awtGuiComponents.actions.ContentObjectBrowserAction;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.casemap.configuration.restricted.model.StageModel;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens the content browser of the CMS, if the given CaseMap model references
 * CMS entries that do not exist yet. If all CMS entries referenced by the
 * CaseMap model exist, then the browser is opened for direct editing.
 */
public class CaseMapCmsEntriesCreationAction
{

  private final Shell shell;
  private final ContentManagementSystem cms;
  private final CaseMapModel model;

  public CaseMapCmsEntriesCreationAction(Shell shell, ContentManagementSystem cms, CaseMapModel model)
  {
    this.shell = shell;
    this.cms = cms;
    this.model = model;
  }

  /**
   * Opens the content browser of the CMS, if the given CaseMap model references
   * CMS entries that do not exist yet.
   *
   * If all CMS entries referenced by the CaseMap model exist, then the browser
   * is opened for direct editing.
   */
  public void execute()
  {
    // A non-empty map means at least one referenced entry is missing. Only then does the creator
    // open, prefilled with the missing paths and the model names as default values.
    Map<String, String> newEntries = createCmsEntries();
    if (!newEntries.isEmpty())
    {
      ContentObjectBrowserAction.getContentBrowserFactory().openContentCreator(this.shell, this.cms, newEntries);
    }
    else
    {
      // All entries exist, so the browser opens directly at the case map's name entry.
      var openUri = getCaseMapNameCmsPath();
      ContentObjectBrowserAction.getContentBrowserFactory().openContentBrowser(this.shell, this.cms, openUri);
    }
  }

  Map<String, String> createCmsEntries()
  {
    // Insertion order puts the case map name first, followed by the stages in model order.
    LinkedHashMap<String, String> newEntries = new LinkedHashMap<>();
    addCaseMapName(newEntries);
    addStageNames(newEntries);
    return newEntries;
  }

  private void addCaseMapName(Map<String, String> newEntries)
  {
    var caseMapNamePath = getCaseMapNameCmsPath();
    if (ContentManagement.of(this.cms).findObject(caseMapNamePath).isEmpty())
    {
      newEntries.put(caseMapNamePath, this.model.getName());
    }
  }

  private String getCaseMapNameCmsPath()
  {
    // For example, an id whose raw value is "abc" yields "/CaseMaps/abc/name".
    return "/CaseMaps/" + this.model.getId().getRaw() + "/name";
  }

  private void addStageNames(Map<String, String> newEntries)
  {
    // Each stage is checked separately and existing entries are never overwritten. A model without
    // stages adds nothing. Stages sharing an id collapse to one key, and the last name wins.
    for (StageModel stageModel : this.model.getStages())
    {
      var stageNamePath = createStageNameCmsPath(stageModel);
      if (ContentManagement.of(this.cms).findObject(stageNamePath).isEmpty())
      {
        newEntries.put(stageNamePath, stageModel.getName());
      }
    }
  }

  private String createStageNameCmsPath(StageModel stageModel)
  {
    return "/Stages/" + stageModel.getId().getRaw() + "/name";
  }

}
