/*
 * Recomputes the label text of a request start after its signature, link name, triggerable flag or
 * HTTP-request flag has changed. The constructor records the old values, so it must run before
 * those edits and update() after them; evalNewName then compares the recorded state with the
 * current state. A blank name gets a generated default, a name containing ".ivp" or "()" is
 * patched in place, and any other name is kept as it is.
 */
package ch.veltavan.ivy.process.model.service.update.rule;

import ch.veltavan.ivy.process.model.element.event.start.RequestStart;

import org.apache.commons.lang3.StringUtils;

public class RequestStartName {

  private final RequestStart start;
  private String oldSignature;
  private String oldLinkName;
  private boolean oldTriggerState;
  private boolean oldRequestState;

  public RequestStartName(RequestStart start) {
    this.start = start;
    this.oldSignature = start.getSignature().toSignatureString();
    this.oldLinkName = readLinkName(start);
    this.oldTriggerState = start.isTriggerable();
    this.oldRequestState = start.isStartByHttpRequestAllowed();
  }

  public void update() {
    String newName = evalNewName();
    start.getShape().getLabel().setText(newName);
  }

  private String evalNewName() {
    String oldName = start.getName();
    if (StringUtils.isBlank(oldName)) {
      return evalDefaultName();
    }
    // Only names containing ".ivp" or "()" are rewritten; any other non-blank name is returned
    // unchanged.
    if (oldName.contains(".ivp") || oldName.contains("()")) {
      return updateName(oldName);
    }
    return oldName;
  }

  /**
   * Example: with both flags set the result is "link\nsignature"; with only triggerable set it is
   * just the signature; with neither it is "".
   */
  private String evalDefaultName() {
    StringBuilder newName = new StringBuilder();
    if (start.isStartByHttpRequestAllowed()) {
      newName.append(readLinkName(start));
    }
    if (start.isTriggerable()) {
      if (start.isStartByHttpRequestAllowed()) {
        newName.append('\n');
      }
      newName.append(start.getSignature().toSignatureString());
    }
    return newName.toString();
  }

  private String updateName(String oldName) {
    String newName = "";
    String signatureString = start.getSignature().toSignatureString();
    String currentName = oldName;
    // If the start was triggerable before and still is, the old signature is swapped for the new
    // one; if it has just become triggerable, the signature is appended on its own line.
    if (start.isTriggerable()) {
      if (oldTriggerState) {
        newName = currentName.replace(oldSignature, signatureString);
      } else {
        if (StringUtils.isNotBlank(currentName)) {
          newName += currentName + '\n';
        }
        newName += signatureString;
      }
    } else {
      // The newline-joined forms are removed before the bare signature, so no empty line remains
      // where the signature was.
      if (currentName.contains(oldSignature)) {
        newName = currentName.replace(oldSignature + "\n", "").replace("\n" + oldSignature, "")
            .replace(oldSignature, "");
      } else {
        newName = currentName;
      }
    }
    // The link name is handled in the same way as the signature, but works on newName so that the
    // signature changes above are kept. Example: "start.ivp\nrun()" with the signature changed to
    // "go()" and both flags unchanged becomes "start.ivp\ngo()", and then the old link name is
    // replaced by the current one.
    if (start.isStartByHttpRequestAllowed()) {
      if (oldRequestState) {
        newName = newName.replace(oldLinkName, readLinkName(start));
      } else {
        if (StringUtils.isNotBlank(newName)) {
          newName += '\n';
        }
        newName += readLinkName(start);
      }
    } else {
      // The check looks at the name as it was before the signature edits, but the removal is done
      // on newName.
      if (currentName.contains(oldLinkName)) {
        newName = newName.replace("\n" + oldLinkName, "").replace(oldLinkName + "\n", "").replace(oldLinkName, "");
      }
    }
    return newName;
  }

  /**
   * A request path that throws IllegalArgumentException gives an empty link name.
   */
  private static String readLinkName(RequestStart requestStart) {
    try {
      return requestStart.getRequestPath().getLinkName();
    } catch (IllegalArgumentException ex) {
      return "";
    }
  }
}
