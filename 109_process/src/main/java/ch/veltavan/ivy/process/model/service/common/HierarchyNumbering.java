package ch.veltavan.ivy.process.model.service.common;

import ch.veltavan.ivy.process.model.BaseProcess;
import ch.veltavan.ivy.process.model.EmbeddedProcess;
import ch.veltavan.ivy.process.model.element.EmbeddedProcessElement;

public final class HierarchyNumbering {

  /**
   * Infers the hierarchical name of the next subnet in the given parent.
   *
   * <p>
   * The name consists of the subnet name, the hierarchy number at the end of the parent's name
   * and the number of the next embedded element in the parent, e.g. <i>"subprocess 1.2"</i>.
   * 
   * @param subName the name of the subnet
   * @param parent which might be in a hierarchy
   * @return the subnet name
   */
  public static String getNextSubName(String subName, BaseProcess parent) {
    return getSubnetName(subName, parent, '.', ' ');
  }

  private static String getSubnetName(String subName, BaseProcess parent, char separator, char space) {
    // One more than the embedded elements found in the parent. A null parent gives 1, and a parent
    // holding two gives 3.
    int level = nthLocalEmbedee(parent);
    // For a parent named "subprocess 1.2" holding two embedded elements, "sub" becomes "sub
    // 1.2.3". For a parent named "Main" holding none, it becomes "sub 1".
    String hierarchicNumber = splitHierarchyNumber(nameOf(parent), separator);

    StringBuilder nameBuilder = new StringBuilder(subName);
    nameBuilder.append(space);
    if (!hierarchicNumber.isEmpty()) {
      nameBuilder.append(hierarchicNumber).append(separator);
    }
    nameBuilder.append(level);
    return nameBuilder.toString();
  }

  private static int nthLocalEmbedee(BaseProcess parent) {
    int level = 1;
    if (parent != null) {
      level += parent.search().type(EmbeddedProcessElement.class).find().size();
    }
    return level;
  }

  private static String nameOf(BaseProcess parent) {
    // An embedded process takes its name from its embedding element, not from the process itself.
    if (parent instanceof EmbeddedProcess) {
      EmbeddedProcess embedee = (EmbeddedProcess) parent;
      return embedee.getEmbeddedProcessElement().getName();
    }
    if (parent == null) {
      return "";
    }
    return parent.getName();
  }

  /** @return the trailing digits and separators of the name, e.g. '1.2' of 'subprocess 1.2' */
  private static String splitHierarchyNumber(String name, char separator) {
    int idx = name.length() - 1;
    // Scans from the end. An empty name or a name without trailing digits gives "".
    while (idx >= 0 && (Character.isDigit(name.charAt(idx)) || name.charAt(idx) == separator)) {
      idx--;
    }
    return name.substring(idx + 1);
  }
}
