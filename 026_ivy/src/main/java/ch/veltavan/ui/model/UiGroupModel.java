package ch.veltavan.ui.model;

/**
 * Model of a group of widgets; it only carries the group's enablement and visibility.
 */
public class UiGroupModel extends UiWidgetModel<UiGroupModel> {

}
