/*
 * Collects component cids from a form tree and hands out new unique ones. getAllCids parses JSON
 * into a form and passes its top-level components to collectCids, which descends through
 * Containered children and ContaineredButtons buttons. createNextCid reads the highest trailing
 * number in a cid set and appends the next free number to a base, adding the result to that set so
 * repeated calls on one set never repeat a cid.
 */
package ch.veltavan.ivy.dialog.form;

import ch.veltavan.ivy.dialog.form.Form.Component;
import ch.veltavan.ivy.dialog.form.io.DialogFormIO;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComponentCidHelper {

  /**
   * Captures only the digits at the very end of a cid, so "panel12" yields 12 and "panel" yields
   * nothing.
   */
  private static final Pattern CID_NUMBER_PATTERN = Pattern.compile("(\\d+)$");

  public static Set<String> getAllCids(JsonNode json) {
    try {
      var form = DialogFormIO.readJson(json);
      return collectCids(form.getComponents());
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static String createNextCid(Set<String> allCids, String cidBase) {

    // Example: {"input1", "button7", "layout"} gives 1, 7 and -1; the -1 is dropped and the max is
    // 7. An empty set, or one with no trailing digits, starts from 0.
    int id =
      allCids.stream().map(cid -> {
        var matcher = CID_NUMBER_PATTERN.matcher(cid);
        if (matcher.find()) {
          return Integer.parseInt(matcher.group(1));
        }
        return -1;
      })
      .filter(nr -> nr >= 0)
      .max(Integer::compareTo)
      .orElse(0);

    String nextCid;
    // With base "text" and max 7 the first try is "text8"; the loop keeps counting while the
    // candidate is already taken.
    do {
      nextCid = cidBase + ++id;
    } while (allCids.contains(nextCid));

    // Writes into the caller's set, so it must be mutable; the HashSet from getAllCids qualifies.
    allCids.add(nextCid);
    return nextCid;
  }

  public static Set<String> collectCids(List<? extends Component> components) {

    Set<String> ids = new HashSet<>();
    for (var comp : components) {
      ids.add(comp.getCid());

      // A component can be both kinds, so both checks run independently.
      if (comp instanceof Containered<?> container) {
        ids.addAll(collectCids(container.getComponents()));
      }

      if (comp instanceof ContaineredButtons button) {
        ids.addAll(collectCids(button.getButtons()));
      }
    }

    return ids;
  }
}
