/*
 * Makes a BPMN id valid when it starts with a non-letter by prefixing it, and strips that prefix
 * again, rewriting the id inside the string attributes of every object contained under a root.
 * Both directions share one case-sensitive substring replacement.
 */
package ch.veltavan.ivy.bpmn2;

import ch.veltavan.log.Logger;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class BpmnIdPatcher {

  public static final String ID_PREFIX = "IVY_";
  private static final Logger LOGGER = Logger.getLogger(BpmnIdPatcher.class);

  public static void patchInvalidIds(String id, EObject root) {
    // An id whose first character is a letter is left as is; otherwise "1A2B" becomes "IVY_1A2B".
    if (StringUtils.isAlpha(id.substring(0, 1))) {
      return;
    }
    String validId = ID_PREFIX+id;
    root.eAllContents().forEachRemaining(eObj-> update(eObj, id, validId));
  }

  private static void update(EObject eObj, String find, String replace) {
    for (EAttribute attr : eObj.eClass().getEAllAttributes()) {
      Object attrVal = eObj.eGet(attr);
      if (!(attrVal instanceof String)) {
        continue;
      }
      // Replaces the id wherever it occurs in the value, including inside longer strings.
      String updated = Strings.CS.replace((String)attrVal, find, replace);
      // Unchanged values are not written back.
      if (Objects.equals(attrVal, updated)) {
        continue;
      }
      try {
        eObj.eSet(attr, updated);
      } catch (Exception ex) {
        LOGGER.warn("Failed to update BPMN id to alphanumeric prefix", ex);
      }
    }
  }

  public static void removeIvyPrefix(String id, EObject root) {
    if (Strings.CS.startsWith(id, ID_PREFIX)) {
      // For example, "IVY_1A2B" gives back "1A2B".
      String realId = StringUtils.substringAfter(id, ID_PREFIX);
      root.eAllContents().forEachRemaining(eObj-> update(eObj, id, realId));
    }
  }
}
