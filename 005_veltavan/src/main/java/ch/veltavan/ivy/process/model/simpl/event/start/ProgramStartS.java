/*
 * Program start node that adds two values to the Java-based properties of its parent: a
 * required-permissions value and a link name, both held in the node config.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.ProgramStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.simpl.event.JavaBasedS;

/**
 * Program start element. Most of the properties are inherited from {@link JavaBasedS}.
 */
public class ProgramStartS extends JavaBasedS implements ProgramStart {
  public ProgramStartS(ProcessNode node) {
    super(node);
  }

  @Override
  public StartAccessPermissions getRequiredPermissions() {
    return config().read("permission");
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions) {
    config().write("permission", permissions);
  }

  /**
   * The link name is kept under the key "link", not "linkName". That key must stay as it is for
   * stored values to be read back.
   */
  @Override
  public void setLinkName(String linkName) {
    config().write("link", linkName);
  }

  @Override
  public String getLinkName() {
    return config().read("link");
  }

}
