/*
 * Depth-first, pre-order search over a container tree. Each child is wrapped with its direct
 * parent as a Candidate and tested before the search descends into it, and only children that are
 * themselves Containers are descended. traverse stops at the first match, while traverseAll
 * collects every match in visiting order through collect; buttons held through ContaineredButtons
 * are never visited.
 */
package ch.veltavan.ivy.dialog.form.component;

import ch.veltavan.ivy.dialog.form.Container;
import ch.veltavan.ivy.dialog.form.Form;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class ComponentTraverser {

  /**
   * Keeps the immediate parent so a caller can remove or replace the matched component in that
   * parent's list.
   */
  public static record Candidate(Container parent, Form.Component component) {}

  public static Optional<Candidate> traverse(Container parent, Predicate<Candidate> matcher) {
    for (var comp : parent.getComponents()) {
      var candidate = new Candidate(parent, comp);

      if (matcher.test(candidate)) {
        return Optional.of(candidate);
      }

      // Reached only when the component did not match, so traverse never searches inside a
      // matching container.
      if (comp instanceof Container child) {
        Optional<Candidate> found = traverse(child, matcher);
        if (found.isPresent()) {
          return found;
        }
      }
    }
    return Optional.empty();
  }

  public static List<Candidate> traverseAll(Container parent, Predicate<Candidate> matcher) {
    List<Candidate> matches = new ArrayList<>();
    collect(parent, matcher, matches);
    return matches;
  }

  private static void collect(Container parent, Predicate<Candidate> matcher, List<Candidate> matches) {
    for (var comp : parent.getComponents()) {
      var candidate = new Candidate(parent, comp);

      if (matcher.test(candidate)) {
        matches.add(candidate);
      }

      // Unlike traverse, a matching container is still descended, so matches nested inside it are
      // also returned.
      if (comp instanceof Container child) {
        collect(child, matcher, matches);
      }
    }
  }
}
