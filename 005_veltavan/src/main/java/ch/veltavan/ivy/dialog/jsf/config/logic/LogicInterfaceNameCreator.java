/*
 * Derives a repeatable interface name for a dialog from its id plus an MD5 hex hash of its method
 * signatures with return types and its event names.
 */
package ch.veltavan.ivy.dialog.jsf.config.logic;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.configuration.iface.MethodSignature;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Strings;

class LogicInterfaceNameCreator {

  IUserDialog userDialog;

  LogicInterfaceNameCreator(IUserDialog dialog) {
    userDialog = dialog;
  }

  String getInterfaceName() {
    // Package separators are removed from the id. For example, id a.b.Dlg with key parts sig1 and
    // ev1 gives "IabDlgProcess_" followed by the 32 hex digits of md5("sig1-ev1-").
    return new StringBuilder("I")
            .append(Strings.CS.replace(userDialog.getId(), ClassUtils.PACKAGE_SEPARATOR, ""))
            .append("Process").append("_")
            .append(getInterfaceKey())
            .toString();
  }

  private String getInterfaceKey() {
    var builder = new StringBuilder();
    var equalsList = createInterfaceList();
    for (var interfacePart : equalsList) {
      builder.append(interfacePart);
      builder.append("-");
    }
    // Each part is followed by "-", so both the content and the order of the parts change the
    // hash.
    return DigestUtils.md5Hex(builder.toString());
  }

  List<String> createInterfaceList() {
    List<String> equalsList = new ArrayList<>();
    List<MethodSignature> methodSignatures = userDialog.getMethodSignatures();
    for (MethodSignature methodSignature : methodSignatures) {
      equalsList.add(methodSignature.getSignatureWithReturn());
    }
    // Method signatures come before event names, each in the order the dialog lists them.
    equalsList.addAll(userDialog.getEventNames());
    return equalsList;
  }
}
