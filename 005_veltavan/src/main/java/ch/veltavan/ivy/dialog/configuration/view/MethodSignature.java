/*
 * Parses a textual method signature such as "void save(jakarta.faces.event.ActionEvent)" into a
 * return type and a list of argument types. It then maps the signature to the EL type name that a
 * view attribute should carry. parse returns null for any input it cannot split. getElType gives
 * the ActionListener type only for a void method that takes a single Faces or PrimeFaces event
 * argument.
 */
package ch.veltavan.ivy.dialog.configuration.view;

import java.util.List;
import java.util.stream.Stream;

public record MethodSignature(String returnType, List<String> argTypes) {

  private static final String METHOD_EXPRESSION = "jakarta.el.MethodExpression";
  private static final String ACTION_LISTENER = "jakarta.faces.event.ActionListener";

  public static MethodSignature parse(String signature) {
    signature = signature.trim();
    // The first space ends the return type, and the method name between it and '(' is skipped and
    // not kept.
    int pos = signature.indexOf(' ');
    if (pos < 0) {
      return null;
    }
    String returnType = signature.substring(0, pos).trim();
    pos = signature.indexOf('(', pos);
    if (pos < 0) {
      return null;
    }
    var endPos = signature.indexOf(')', pos);
    if (endPos < 0) {
      return null;
    }
    // Any text after ')' other than whitespace makes the whole signature invalid.
    String suffix = signature.substring(endPos + 1);
    if (!suffix.isBlank()) {
      return null;
    }
    String args = signature.substring(pos + 1, endPos);

    // "()" keeps this empty list, while "(int, String)" becomes ["int", "String"] after splitting
    // on commas and trimming each part.
    List<String> argTypes = List.of();
    if (!args.isBlank()) {
      argTypes = Stream.of(args.split(",")).map(String::trim).toList();
    }
    return new MethodSignature(returnType, argTypes);
  }

  public String getElType() {
    if (argTypes.size() != 1) {
      return METHOD_EXPRESSION;
    }
    String argType = argTypes.get(0);
    // void.class.getName() is "void", so the return type must be written exactly as that keyword.
    if (void.class.getName().equals(returnType) && isFacesEvent(argType)) {
      return ACTION_LISTENER;
    }
    return METHOD_EXPRESSION;
  }

  private boolean isFacesEvent(String argType) {
    if (argType.endsWith("Event")
            && (argType.startsWith("jakarta.faces.event.")
            || argType.startsWith("org.primefaces.event."))) {
      return true;
    }
    return false;
  }

}
