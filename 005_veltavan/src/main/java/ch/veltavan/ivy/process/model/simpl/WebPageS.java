/*
 * Web page activity node whose template, out links and required permissions are each read from and
 * written to a single key of the node's config().
 */
package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;

import java.util.List;
import java.util.Objects;

/**
 * Web page activity: page template under config key page (as the other paged nodes), out links
 * and permission.
 */
public class WebPageS extends NodeS implements WebPage
{

  public WebPageS(ProcessNode node)
  {
    super(node);
  }

  @Override
  public void setPageTemplatePath(TemplateUrl pageTemplatePath)
  {
    config().write("page", pageTemplatePath);
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return config().read("page");
  }

  @Override
  public List<String> getOutLinks()
  {
    // A missing "outLinks" entry is returned as an empty immutable list instead of null.
    return Objects.requireNonNullElse(config().read("outLinks"), List.of());
  }

  @Override
  public void setOutLinks(List<String> outLinks)
  {
    config().write("outLinks", outLinks);
  }

  @Override
  public AccessPermissions getRequiredPermissions()
  {
    return config().read("permission");
  }

  @Override
  public void setRequiredPermissions(AccessPermissions permissions)
  {
    config().write("permission", permissions);
  }

}
