package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.ThirdPartyProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.simpl.event.JavaUserConfigS;

/**
 * Allows the code to see it as if it would be a normal {@link ThirdPartyProgramStart}
 * without taking care of reading/writing the node configuration or other kind of
 * technical transformation.
 */
public class ThirdPartyProgramStartS extends JavaUserConfigS implements ThirdPartyProgramStart {

  public ThirdPartyProgramStartS(NodeS.ProcessNode node) {
    super(node);
  }

  /**
   * The id is taken from the inherited schema's impl field rather than the node config, which is
   * why there is no setter.
   */
  @Override
  public String getThirdPartyId() {
    return schema.impl;
  }

  /**
   * Permissions and link name use the same "permission" and "link" keys as ProgramStartS.
   */
  @Override
  public StartAccessPermissions getRequiredPermissions() {
    return config().read("permission");
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions) {
    config().write("permission", permissions);
  }

  @Override
  public void setLinkName(String linkName) {
    config().write("link", linkName);
  }

  @Override
  public String getLinkName() {
    return config().read("link");
  }

}
