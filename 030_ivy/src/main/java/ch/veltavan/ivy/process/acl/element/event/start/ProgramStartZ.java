/*
 * Exposes a program start element's link name and required start permissions as aspects of a
 * legacy ZObject, with Java bean handling inherited from JavaBeanBasedZ.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.AccessPermissionsConverter;
import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;

public class ProgramStartZ extends JavaBeanBasedZ implements ProgramStart
{
  public ProgramStartZ(ZObject object)
  {
    super(object);
  }

  @Override
  public void setLinkName(String linkName)
  {
    // The link name is kept in the OUT_LINK aspect and is read back unchanged by getLinkName.
    setAspect(Aspects.OUT_LINK, linkName);
  }

  @Override
  public String getLinkName()
  {
    return findAspect(Aspects.OUT_LINK);
  }

  @Override
  public StartAccessPermissions getRequiredPermissions()
  {
    // Permissions are built from three aspects (role, workflow user, role exception), which
    // setRequiredPermissions writes from the same value.
    return AccessPermissionsConverter.createFromStartAspects(
            findAspect(Aspects.RESPONSIBILITY),
            findAspect(Aspects.WF_USER),
            findAspect(Aspects.ROLE_EXCEPTION)
    );
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions)
  {
    setAspect(Aspects.RESPONSIBILITY, AccessPermissionsConverter.toRoleAspect(permissions));
    setAspect(Aspects.WF_USER, AccessPermissionsConverter.toWfUserAspect(permissions));
    setAspect(Aspects.ROLE_EXCEPTION, AccessPermissionsConverter.toRoleException(permissions));
  }
}
