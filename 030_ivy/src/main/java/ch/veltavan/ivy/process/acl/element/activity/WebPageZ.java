/*
 * Each getter converts stored aspects into a value object and each setter converts it back: the
 * template through the end-event TemplateUrlConverter, and the permissions through the start-event
 * AccessPermissionsConverter.
 */
package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.acl.element.event.end.TemplateUrlConverter;
import ch.veltavan.ivy.process.acl.element.event.start.value.AccessPermissionsConverter;
import ch.veltavan.ivy.process.model.element.activity.WebPage;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Web page element: page template, out links (a literal sequence, as the dialog info writes it)
 * and the role with its exception.
 */
public class WebPageZ extends ProcessElementZ implements WebPage
{

  public WebPageZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

  @Override
  public void setPageTemplatePath(TemplateUrl pageTemplatePath)
  {
    // Written with toTemplateAspect, the counterpart of the createFromTemplateAspect call in
    // getPageTemplatePath.
    setAspect(Aspects.TEMPLATE, TemplateUrlConverter.toTemplateAspect(pageTemplatePath));
  }

  @Override
  public TemplateUrl getPageTemplatePath()
  {
    return TemplateUrlConverter.createFromTemplateAspect(findAspect(Aspects.TEMPLATE));
  }

  @Override
  public List<String> getOutLinks()
  {
    // defaultString turns a missing OUT_LINKS aspect into an empty string, so the parser never
    // receives null.
    return StringUtil.literalSequence2StringVector(StringUtils.defaultString(findAspect(Aspects.OUT_LINKS)));
  }

  @Override
  public void setOutLinks(List<String> outLinks)
  {
    // Joins the links into one literal-sequence string, the form getOutLinks splits again.
    setAspect(Aspects.OUT_LINKS, StringUtil.stringVector2LiteralSequence(outLinks));
  }

  /**
   * Only RESPONSIBILITY, which holds the role, and ROLE_EXCEPTION are read, the same two keys
   * setRequiredPermissions writes.
   */
  @Override
  public AccessPermissions getRequiredPermissions()
  {
    // A page has no workflow-user aspect.
    return AccessPermissionsConverter.createFromStartAspects(findAspect(Aspects.RESPONSIBILITY), "",
            findAspect(Aspects.ROLE_EXCEPTION));
  }

  @Override
  public void setRequiredPermissions(AccessPermissions permissions)
  {
    // Writes the role and its exception as two separate aspects; no other part of the permissions
    // is stored.
    setAspect(Aspects.RESPONSIBILITY, AccessPermissionsConverter.toRoleAspect(permissions));
    setAspect(Aspects.ROLE_EXCEPTION, AccessPermissionsConverter.toRoleException(permissions));
  }

}
