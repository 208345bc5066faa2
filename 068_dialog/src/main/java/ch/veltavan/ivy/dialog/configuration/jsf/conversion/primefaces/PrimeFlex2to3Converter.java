/*
 * Rewrites PrimeFlex 2 CSS class names into their PrimeFlex 3 forms, both in attribute values of
 * JSF pages and, through generated refactorings, in stylesheet files. The constructor builds an
 * ordered list of regex and replacement pairs. convertValue applies every pair in turn, each to
 * the result of the one before, so the order of entries decides which rule gets to a class first.
 * A separate converter swaps the version 2 stylesheet name for the version 3 one.
 */
package ch.veltavan.ivy.dialog.configuration.jsf.conversion.primefaces;

import ch.veltavan.ivy.dialog.configuration.jsf.conversion.JsfRefactorings;
import ch.veltavan.ivy.project.conversion.file.OtherFileRefactorings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrimeFlex2to3Converter implements JsfRefactorings.Builder.AttributeValueConverter {

	/**
	 * The single instance whose constructor fills the rule list.
	 */
	public static final PrimeFlex2to3Converter CSS_CLASSES = new PrimeFlex2to3Converter();
	public static final JsfRefactorings.Builder.AttributeValueConverter STYLESHEET = PrimeFlex2to3Converter::stylesheet;
	/**
	 * This must come after CSS_CLASSES: static fields initialise in textual order, and earlier the
	 * instance would still be null.
	 */
	public static final List<OtherFileRefactorings.OtherFileRefactoring> CSS_CLASSES_IN_STYLESHEET = CSS_CLASSES.toOtherFileRefactorings();

	/**
	 * The replacement may use $n group references from the search pattern.
	 */
	private record SearchAndReplace(Pattern search, String replace) {}

	private final List<SearchAndReplace> searchAndReplaces = new ArrayList<>();

	/**
	 * Responsive variants come before the plain forms of the same family. The margin and padding
	 * rules with a breakpoint run first, so "p-mt-md-2" becomes "md:mt-2" before the plain
	 * "p-(m|p)(t|...)" rule can see it.
	 */
	private PrimeFlex2to3Converter() {
		// margin, padding with alignment
		add("p-(m|p)(t|b|l|r|x|y)-(xl|lg|md|sm)-(0|1|2|3|4|5|6|auto)", "$3:$1$2-$4");
		// margin, padding without alignment
		add("p-(m|p)-(xl|lg|md|sm)-(0|1|2|3|4|5|6|auto)", "$2:$1-$3");
		// padding without margin
		add("p-p-(xl|lg|md|sm)-(0|1|2|3|4|5|6|auto)", "$1:p-$2");
		// margin, padding
		add("p-(m|p)(t|b|l|r|x|y)-(0|1|2|3|4|5|6|auto)", "$1$2-$3");
		// margin, padding all
		add("p-(m|p)-(0|1|2|3|4|5|6|auto)", "$1-$2");
		// grid
		add("p-grid", "grid");
		add("p-nogutter", "grid-nogutter");
		// column width
		add("p-col-([0-9]+?)", "col-$1");
		add("p-col-fixed", "col-fixed");
		add("p-col-offset-([0-9]+?)", "col-offset-$1");
		add("p-offset-([0-9]+?)", "col-offset-$1");
		add("p-(xl|lg|md|sm)-offset-([0-9]+?)", "$1:col-offset-$2");
		add("p-(xl|lg|md|sm)-([0-9]+?)", "$1:col-$2");
		// column ordering
		add("p-col-order-(first|0)", "flex-order-0");
		// The two-digit group comes before "(1|2)". Otherwise "p-col-order-12" would match as
		// "p-col-order-1" and turn into "flex-order-12".
		add("p-col-order-(11|12|last)", "flex-order-6");
		add("p-col-order-(1|2)", "flex-order-1");
		add("p-col-order-(3|4)", "flex-order-2");
		add("p-col-order-(5|6)", "flex-order-3");
		add("p-col-order-(7|8)", "flex-order-4");
		add("p-col-order-(9|10)", "flex-order-5");
		add("p-(xl|lg|md|sm)-order-(first|0)", "$1:flex-order-0");
		add("p-(xl|lg|md|sm)-order-(11|12|last)", "$1:flex-order-6");
		add("p-(xl|lg|md|sm)-order-(1|2)", "$1:flex-order-1");
		add("p-(xl|lg|md|sm)-order-(3|4)", "$1:flex-order-2");
		add("p-(xl|lg|md|sm)-order-(5|6)", "$1:flex-order-3");
		add("p-(xl|lg|md|sm)-order-(7|8)", "$1:flex-order-4");
		add("p-(xl|lg|md|sm)-order-(9|10)", "$1:flex-order-5");
		// display
		add("p-d-none", "hidden");
		add("p-d-inline", "inline");
		add("p-d-inline-block", "inline-block");
		add("p-d-block", "block");
		add("p-d-flex", "flex");
		add("p-d-inline-flex", "inline-flex");
		// display responsive
		add("p-d-(xl|lg|md|sm)-none", "$1:hidden");
		add("p-d-(xl|lg|md|sm)-inline", "$1:inline");
		add("p-d-(xl|lg|md|sm)-inline-block", "$1:inline-block");
		add("p-d-(xl|lg|md|sm)-block", "$1:block");
		add("p-d-(xl|lg|md|sm)-flex", "$1:flex");
		add("p-d-(xl|lg|md|sm)-inline-flex", "$1:inline-flex");
		// flex direction
		add("p-flex-row|p-dir-row", "flex-row");
		add("p-flex-column|p-dir-col", "flex-column");
		add("p-flex-row-reverse|p-dir-rev", "flex-row-reverse");
		add("p-flex-column-reverse|p-dir-col-rev", "flex-column-reverse");
		// flex-direction responsive
		add("p-flex-(xl|lg|md|sm)-row", "$1:flex-row");
		add("p-flex-(xl|lg|md|sm)-column", "$1:flex-column");
		add("p-flex-(xl|lg|md|sm)-row-reverse", "$1:flex-row-reverse");
		add("p-flex-(xl|lg|md|sm)-column-reverse", "$1:flex-column-reverse");
		// row order
		add("p-order-([0-6])", "flex-order-$1");
		add("p-order-(xl|lg|md|sm)-([0-6])", "$1:flex-order-$2");
		// flex wrap
		add("p-flex-nowrap", "flex-nowrap");
		add("p-flex-wrap", "flex-wrap");
		add("p-flex-wrap-reverse", "flex-wrap-reverse");
		// flex wrap responsive
		add("p-flex-(xl|lg|md|sm)-nowrap", "$1:flex-nowrap");
		add("p-flex-(xl|lg|md|sm)-wrap", "$1:flex-wrap");
		add("p-flex-(xl|lg|md|sm)-wrap-reverse", "$1:flex-wrap-reverse");
		// justify content
		add("p-(jc|justify)-start", "justify-content-start");
		add("p-(jc|justify)-end", "justify-content-end");
		add("p-(jc|justify)-center", "justify-content-center");
		add("p-(jc|justify)-between", "justify-content-between");
		add("p-(jc|justify)-around", "justify-content-around");
		add("p-jc-evenly|p-justify-even", "justify-content-evenly");
		// justify content responsive
		add("p-jc-(xl|lg|md|sm)-start", "$1:justify-content-start");
		add("p-jc-(xl|lg|md|sm)-end", "$1:justify-content-end");
		add("p-jc-(xl|lg|md|sm)-center", "$1:justify-content-center");
		add("p-jc-(xl|lg|md|sm)-between", "$1:justify-content-between");
		add("p-jc-(xl|lg|md|sm)-around", "$1:justify-content-around");
		add("p-jc-(xl|lg|md|sm)-evenly", "$1:justify-content-evenly");
		// align items
		add("p-ai-start|p-align-start", "align-items-start");
		add("p-ai-end|p-align-end", "align-items-end");
		add("p-ai-center|p-align-center", "align-items-center");
		add("p-ai-baseline|p-align-baseline", "align-items-baseline");
		add("p-ai-stretch|p-align-stretch", "align-items-stretch");
		// align items responsive
		add("p-ai-(xl|lg|md|sm)-start", "$1:align-items-start");
		add("p-ai-(xl|lg|md|sm)-end", "$1:align-items-end");
		add("p-ai-(xl|lg|md|sm)-center", "$1:align-items-center");
		add("p-ai-(xl|lg|md|sm)-baseline", "$1:align-items-baseline");
		add("p-ai-(xl|lg|md|sm)-stretch", "$1:align-items-stretch");
		// align self
		add("p-as-start|p-col-align-start", "align-self-start");
		add("p-as-end|p-col-align-end", "align-self-end");
		add("p-as-center|p-col-align-center", "align-self-center");
		add("p-as-baseline|p-col-align-baseline", "align-self-baseline");
		add("p-as-stretch|p-col-align-stretch", "align-self-stretch");
		// align self responsive
		add("p-as-(xl|lg|md|sm)-start", "$1:align-self-start");
		add("p-as-(xl|lg|md|sm)-end", "$1:align-self-end");
		add("p-as-(xl|lg|md|sm)-center", "$1:align-self-center");
		add("p-as-(xl|lg|md|sm)-baseline", "$1:align-self-baseline");
		add("p-as-(xl|lg|md|sm)-stretch", "$1:align-self-stretch");
		// align content
		add("p-ac-start", "align-content-start");
		add("p-ac-end", "align-content-end");
		add("p-ac-center", "align-content-center");
		add("p-ac-around", "align-content-around");
		add("p-ac-between", "align-content-between");
		// align content responsive
		add("p-ac-(xl|lg|md|sm)-start", "$1:align-content-start");
		add("p-ac-(xl|lg|md|sm)-end", "$1:align-content-end");
		add("p-ac-(xl|lg|md|sm)-center", "$1:align-content-center");
		add("p-ac-(xl|lg|md|sm)-around", "$1:align-content-around");
		add("p-ac-(xl|lg|md|sm)-between", "$1:align-content-between");
		// font and text
		add("p-text-right", "text-right");
		add("p-text-center", "text-center");
		add("p-text-justify", "text-justify");
		add("p-text-lowercase", "lowercase");
		add("p-text-uppercase", "uppercase");
		add("p-text-capitalize", "capitalize");
		add("p-text-bold", "font-bold");
		add("p-text-normal", "font-normal");
		add("p-text-light", "font-light");
		add("p-text-italic", "font-italic");
		add("p-text-nowrap", "white-space-nowrap");
		// One old class expands into three new ones, separated by spaces.
		add("p-text-truncate", "overflow-hidden white-space-nowrap text-overflow-ellipsis");
		// box shadow
		add("p-shadow-(10|11|12)", "shadow-4");
		add("p-shadow-(13|14|15)", "shadow-5");
		add("p-shadow-(16|17|18)", "shadow-6");
		add("p-shadow-(19|20|21)", "shadow-7");
		add("p-shadow-(22|23|24)", "shadow-8");
		add("p-shadow-(1|2|3)", "shadow-1");
		add("p-shadow-(4|5|6)", "shadow-2");
		add("p-shadow-(7|8|9)", "shadow-3");
		// field and forms
		add("p-formgrid", "formgrid");
		add("p-formgroup-inline", "formgroup-inline");
		add("p-field-checkbox", "field-checkbox");
		add("p-field-radiobutton", "field-radiobutton");
		// These catch-alls run last. They rewrite "p-col" or "p-field" only where no letter, digit
		// or underscore follows, so "p-column" is left alone, while "p-col-..." forms have already
		// been handled above.
		add("(?!\\<\\s*p-col|p-col\\w)p-col", "col");
		add("(?!\\<\\s*p-field|p-field\\w)p-field", "field");
	}

	private void add(String searchPattern, String replace) {
		var search = Pattern.compile(searchPattern, Pattern.MULTILINE);
		searchAndReplaces.add(new SearchAndReplace(search, replace));
	}

	private List<OtherFileRefactorings.OtherFileRefactoring> toOtherFileRefactorings() {
		return searchAndReplaces.stream()
				.map(PrimeFlex2to3Converter::toOtherFileRectoring)
				.toList();
	}

	@Override
	public String convertValue(String value) {
		// A quick exit for values that no rule could match, since every pattern contains "p-".
		if (!value.contains("p-")) {
			return value;
		}
		// The rules chain: "p-col-12 p-md-6" first becomes "p-col-12 md:col-6" through the
		// breakpoint rule, and then "col-12 md:col-6" through the column rule.
		for (var searchAndReplace : searchAndReplaces) {
			value = convertValue(searchAndReplace, value);
		}
		return value;
	}

	private String convertValue(SearchAndReplace searchAndReplace, String value) {
		Matcher matcher = searchAndReplace.search().matcher(value);
		return matcher.replaceAll(searchAndReplace.replace());
	}

	private static String stylesheet(String value) {
		// Only an exact file name matches, ignoring case. Any other value passes through.
		if ("primeflex-2.min.css".equalsIgnoreCase(value)) {
			return "primeflex-3.min.css";
		}
		return value;
	}

	private static OtherFileRefactorings.OtherFileRefactoring toOtherFileRectoring(SearchAndReplace searchAndReplace) {
		// The rule becomes a class selector. The non-capturing group makes the leading dot apply
		// to every alternative, as in "p-flex-row|p-dir-row", and keeps the $n group numbers as
		// they were.
		var search = Pattern.compile("\\.(?:" + searchAndReplace.search.pattern() + ")");
		// In the replacement text, the backslash pair yields one literal backslash, so "md:col-6"
		// is written as ".md\:col-6", the escaped CSS form. Spaces become dots, so the
		// text-truncate expansion turns into one compound selector.
		var replace = "." + searchAndReplace.replace().replace(":", "\\\\:").replace(" ", ".");
		return new OtherFileRefactorings.OtherFileRefactoring("Replace PrimeFlex version 2 with version 3 CSS class", search, replace);
	}
}
