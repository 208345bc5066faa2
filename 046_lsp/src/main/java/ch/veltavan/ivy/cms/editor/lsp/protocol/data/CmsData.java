/*
 * Bundles the CMS editor's content objects with the editor context they were read for. It also
 * exposes a help link, formed once when the class loads by appending the cms-editor page path to
 * the guide URL that Advisor returns.
 */
package ch.veltavan.ivy.cms.editor.lsp.protocol.data;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.lsp.common.protocol.Data;
import ch.veltavan.ivy.lsp.common.protocol.HelpUrlAware;

import java.util.List;

public class CmsData extends Data<CmsEditorDataContext> implements HelpUrlAware
{
  private static final String HELP_URL = Advisor.instance().designerGuideUrl() + "cms/cms-editor.html";
  /**
   * Shared instance pairing the undefined context with an immutable empty list.
   */
  public static final CmsData UNDEFINED = new CmsData(CmsEditorDataContext.UNDEFINED, List.of());
  private final List<CmsDataObject> data;
  private final String helpUrl = HELP_URL;

  public CmsData(CmsEditorDataContext context, List<CmsDataObject> data)
  {
    super(context);
    this.data = data;
  }

  public List<CmsDataObject> getData()
  {
    return data;
  }

  @Override
  public String getHelpUrl()
  {
    return helpUrl;
  }
}
