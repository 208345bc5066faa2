package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import java.util.Arrays;

/**
 * JSF Constants/Keywords that are found inside IDs.
 */
public enum JsfKeyword {
    THIS ("@this"),
    ALL ("@all" ),
    FORM ("@form"),
    NONE ("@none"),
    NAMINGCONTAINER ("@namingcontainer"),
    PARENT ("@parent"),
    COMPOSITE ("@composite"),
    CHILD ("@child"),
    ROW ("@row"),
    PREVIOUS ("@previous"),
    NEXT ("@next"),
    WIDGETVAR ("@widgetVar"),
    ROOT( "@root"),
    ID( "@id"),
    /**
     * A label prefix rather than a full keyword: any value starting with "@(" matches.
     */
    PRIMEFACES_SELECTOR ("@("),
    ;

    public final String label;

    JsfKeyword(String label) {
      this.label = label;
    }

    /**
     * @param value value to search for
     * @return the first keyword whose label {@code value} starts with, or <code>null</code>
     */
    public static JsfKeyword getByLabel(String value) {
      // Matching is by prefix in declaration order, so "@idFoo" yields ID; value must not be null.
      return Arrays.stream(values()).filter(k -> value.startsWith(k.label)).findFirst().orElse(null);
    }

    /**
     * @param value value to search for
     * @return <code>true</code> if {@code value} starts with a keyword
     */
    public static boolean isKeyword(String value) {
      // Same prefix rule as getByLabel: "@parentX" counts as a keyword.
      return Arrays.stream(values()).anyMatch(k -> value.startsWith(k.label));
    }
}
