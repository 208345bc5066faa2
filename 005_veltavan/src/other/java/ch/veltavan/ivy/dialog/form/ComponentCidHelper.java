/*
 * Collects component ids of a form and makes new unique ones. getAllCids reads a form from JSON
 * and gathers the ids of its whole component tree, descending into containers and button
 * containers. createNextCid takes such a set and returns the type followed by the next free
 * number, adding it to the set so that repeated calls keep yielding fresh ids.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.io.DialogFormIO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.jackson.databind.JsonNode;

public class ComponentCidHelper {

  private static final Pattern CID_NUMBER_PATTERN = Pattern.compile("(\\d+)$");

  public static Set<String> getAllCids(JsonNode node) {
    var form = DialogFormIO.readJson(node);
    return collectCids(form.getComponents());
  }

  public static String createNextCid(Set<String> allCids, String type) {
    int highestNumber = allCids.stream().map(cid -> {
      Matcher m = CID_NUMBER_PATTERN.matcher(cid);
      // For example, {"button1", "input7", "panel"} gives 7, because "panel" yields -1 and is
      // filtered out, so type "input" returns "input8". An empty set gives 0, so the first id is
      // the type plus 1. A run of digits too long for an int makes parseInt throw
      // NumberFormatException.
      return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }).filter(num -> num >= 0).max(Integer::compareTo).orElse(0);

    String nextCid;
    do {
      nextCid = type + (++highestNumber);
    } while (allCids.contains(nextCid));

    // The caller's set must be mutable, because the new id is added to it here.
    allCids.add(nextCid);
    return nextCid;
  }

  public static Set<String> collectCids(List<? extends Form.Component> components) {
    Set<String> ids = new HashSet<>();
    for (var component : components) {
      ids.add(component.getCid());
      if (component instanceof Containered<?> container) {
        ids.addAll(collectCids(container.getComponents()));
      }
      if (component instanceof ContaineredButtons buttonsContainer) {
        ids.addAll(collectCids(buttonsContainer.getButtons()));
      }
    }
    return ids;
  }
}
