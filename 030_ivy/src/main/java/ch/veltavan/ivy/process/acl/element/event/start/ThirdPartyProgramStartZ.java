/*
 * Adapts a third-party program start held in a legacy ZObject by combining the StartEventZ base
 * with a JavaBeanBasedZ helper built on the same object. User configuration is delegated to that
 * helper. Permissions and link name use the same aspects as ProgramStartZ, and the third-party id
 * comes from the object's class.
 */
package ch.veltavan.ivy.process.acl.element.event.start;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.ivy.process.acl.element.JavaBeanBasedZ;
import ch.veltavan.ivy.process.acl.element.event.start.value.AccessPermissionsConverter;
import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.value.bean.UserConfig;

public class ThirdPartyProgramStartZ extends StartEventZ implements ThirdPartyProgramStart
{
  /**
   * The helper wraps the same ZObject, because this class extends StartEventZ and so cannot also
   * inherit from JavaBeanBasedZ.
   */
  private JavaBeanBasedZ javaBean; 
  
  public ThirdPartyProgramStartZ(ZObject legacyZObject)
  {
    super(legacyZObject);
    // It is created after super, so both views wrap the one legacy object.
    javaBean = new JavaBeanBasedZ(legacyZObject);
  }

  /**
   * @return the unique id of this third party type
   */
  @Override
  public String getThirdPartyId()
  {
    // The id is the legacy class id rather than an aspect, so no setter exists for it.
    return getLegacyAPI().getZClass().getClassId();
  }
  
  @Override
  public UserConfig getUserConfig()
  {
    // Both user config accessors go straight to the helper.
    return javaBean.getUserConfig();
  }
  
  @Override
  public void setUserConfig(UserConfig userConfig)
  {
    javaBean.setUserConfig(userConfig);
  }
  
  @Override
  public StartAccessPermissions getRequiredPermissions()
  {
    // Permissions are read from the role, workflow user and role exception aspects.
    return AccessPermissionsConverter.createFromStartAspects(
            findAspect(Aspects.RESPONSIBILITY),
            findAspect(Aspects.WF_USER),
            findAspect(Aspects.ROLE_EXCEPTION)
    );
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions)
  {
    // These write the same three aspects that getRequiredPermissions reads.
    setAspect(Aspects.RESPONSIBILITY, AccessPermissionsConverter.toRoleAspect(permissions));
    setAspect(Aspects.WF_USER, AccessPermissionsConverter.toWfUserAspect(permissions));
    setAspect(Aspects.ROLE_EXCEPTION, AccessPermissionsConverter.toRoleException(permissions));
  }


  @Override
  public void setLinkName(String linkName)
  {
    // The link name is stored in OUT_LINK, as in ProgramStartZ.
    setAspect(Aspects.OUT_LINK, linkName);
  }

  @Override
  public String getLinkName()
  {
    return findAspect(Aspects.OUT_LINK);
  }
}
