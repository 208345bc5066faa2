/*
 * Checks the page template of a WebPaged element and adds warnings or errors, all under the "page"
 * path, to the validation result. An empty template is flagged only for a TaskEndPage. A CMS page
 * must exist as a content object and be neither a folder nor a .jsp file. A webContent page must
 * exist as a file below the project's webContent folder. Templates that match none of these
 * branches produce no message.
 */
package ch.veltavan.ivy.process.config.event.end;

import ch.veltavan.ivy.cm.ContentObjectType;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.process.model.element.event.end.TaskEndPage;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.validate.ProcessValidationContext;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

public class PageModifierValidator
{
  /**
   * Every message from this validator points at the "page" entry of the element's result.
   */
  private static final ProjectValidatorResult.Path JSON_PATH = ProjectValidatorResult.Path.of("page");

  private final PageModifierConfigurator configurator;
  private final ProcessValidationContext ctx;

  public PageModifierValidator(PageModifierConfigurator configurator, ProcessValidationContext ctx)
  {
    this.configurator = configurator;
    this.ctx = ctx;
  }

  /**
   * validate only runs the input checks; validateInput is public as well, so it can also be called
   * on its own.
   */
  public void validate()
  {
    validateInput();
  }

  public void validateInput()
  {
    var template = configurator.processElement.getPageTemplatePath();
    // Empty is tested first, so an empty template never reaches the CMS or webContent checks. For
    // elements other than TaskEndPage, an empty page is accepted without any message.
    if (template.isEmpty())
    {
      if (configurator.processElement instanceof TaskEndPage)
      {
        var msg = ProjectValidatorResult.Message.warn(JSON_PATH).text("No page specified");
        ctx.result().add(msg);
      }
    }
    else if (template.isCmsPage())
    {
      validateCo(template);
    }
    else if (template.isWebContent())
    {
      if (!existsWebContentResource(template.getPath()))
      {
        var msg = ProjectValidatorResult.Message.error(JSON_PATH).text("Page in webContent '"+template.getPath()+"' does not exist");
        ctx.result().add(msg);
      }
    }
  }

  private void validateCo(TemplateUrl template)
  {
    // The lookup goes through the CMS of the configurator's project. A missing entry becomes null
    // and ends the check after a single error.
    var co = ContentManagementManager.instance().cms(configurator.project).get(template.getPath()).orElse(null);
    if (co == null)
    {
      var msg = ProjectValidatorResult.Message.error(JSON_PATH)
              .text("Content object page '"+template.getPath()+"' does not exist");
      ctx.result().add(msg);
      return;
    }
    var meta = co.meta();
    // One pattern serves both rejections below: a folder is reported with its type and a .jsp page
    // with its extension. Because of the else-if, at most one of them is added.
    var unsupported = "Content object page ''{0}'' is of type ''{1}'' which is not supported";
    if (ContentObjectType.FOLDER.equals(meta.contentObjectType()))
    {
      var msg = ProjectValidatorResult.Message.error(JSON_PATH)
              .text(unsupported, template.getPath(), meta.contentObjectType());
      ctx.result().add(msg);
    }
    else if (".jsp".equals(meta.fileExtension()))
    {
      var msg = ProjectValidatorResult.Message.error(JSON_PATH)
              .text(unsupported, template.getPath(), meta.fileExtension());
      ctx.result().add(msg);
    }
  }

  /**
   * Check if a webContent resource exists in this project.
   * If needed it switches to the "webContent/view" folder to retrieve the desired page.
   *
   * @param relativePath path to the resource relative to the webContent folder
   * @return information if the resource described by relativePath exists.
   */
  private boolean existsWebContentResource(String relativePath)
  {
    try
    {
      // Backslashes become forward slashes for the file lookup, so "view\\a.xhtml" is looked up as
      // "view/a.xhtml".
      String normalizedPath = relativePath.replace("\\", "/");
      FileResource f = getDirectory(relativePath).file(normalizedPath);
      // A null file and an IllegalArgumentException from the lookup both count as not existing, so
      // the caller reports an error.
      if (f == null)
      {
        return false;
      }
      return f.exists();
    }
    catch (IllegalArgumentException ex)
    {
      return false;
    }
  }

  private FolderResource getDirectory(String relativePath)
  {
    FolderResource directory = configurator.project.fs().root().folder("webContent");
    // Trace: "pages/a.xhtml" does not start with "view" and ends with ".xhtml", so it is looked up
    // in webContent/view. "view/a.xhtml" and "img/a.png" stay in webContent.
    if (!relativePath.startsWith("view") && relativePath.endsWith(".xhtml"))
    {
      return directory.folder("view");
    }
    return directory;
  }
}
