/*
 * Package-private record behind SelectItem, the only type its sealed permits list allows.
 */
package ch.veltavan.ivy.process.program.ui.select;

record SelectItemImpl(String id, String label, String icon, String description) implements SelectItem {

}
