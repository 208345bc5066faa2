/*
 * Wraps event codes as entries for the search dialogs, showing the raw code with a signal or
 * exception icon. Factories tag each element with an order weight, custom or system, and
 * optionally a CollectedUsageInfo. Only the map-based factory attaches usage info, so only those
 * entries show where and how often a code is used. The id and the simple name are both the raw
 * code, so text filtering works on it.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.AbstractSelectableElement;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.ImageProvider;
import ch.veltavan.ivy.guiComponents.swt.dialogs.search.StylerProvider;
import ch.veltavan.ivy.process.model.value.EventCode;
import ch.veltavan.ivy.process.model.value.SignalCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class EventCodeSelectableElement extends AbstractSelectableElement<EventCode<?>>
{

  /**
   * Custom codes get 10 and system codes get 100. The value is exposed only through
   * getOrderWeight.
   */
  private static final int ORDER_WEIGHT_CUSTOM = 10;
  private static final int ORDER_WEIGHT_SYSTEM = 100;

  private int orderWeight;
  private CollectedUsageInfo info;

  /**
   * Builds one element per map entry, each carrying its usage info; the order follows the map's
   * iteration.
   */
  public static Collection<? extends AbstractSelectableElement<EventCode<?>>> createCustom(Map<EventCode<?>, CollectedUsageInfo> collectedEventCodes)
  {
    var selectableEventCodes = new ArrayList<EventCodeSelectableElement>();
    for (Map.Entry<EventCode<?>, CollectedUsageInfo> entry : collectedEventCodes.entrySet())
    {
      selectableEventCodes.add(create(entry.getKey(), ORDER_WEIGHT_CUSTOM, entry.getValue()));
    }
    return selectableEventCodes;
  }

  /**
   * Custom codes without usage info, so their text is the bare code.
   */
  static Collection<? extends AbstractSelectableElement<EventCode<?>>> createCustom(Collection<EventCode<?>> eventCodes)
  {
    return create(eventCodes, ORDER_WEIGHT_CUSTOM);
  }

  public static Collection<? extends AbstractSelectableElement<EventCode<?>>> createSystem(Collection<EventCode<?>> eventCodes)
  {
    return create(eventCodes, ORDER_WEIGHT_SYSTEM);
  }

  private static Collection<? extends AbstractSelectableElement<EventCode<?>>> create(Collection<EventCode<?>> eventCodes,
          int orderWeight)
  {
    var selectableEventCodes = new ArrayList<EventCodeSelectableElement>();
    for (EventCode<?> eventCode : eventCodes)
    {
      // No usage info is attached, so getStyledText shows only the raw code.
      selectableEventCodes.add(create(eventCode, orderWeight, null));
    }
    return selectableEventCodes;
  }

  private static EventCodeSelectableElement create(EventCode<?> eventCode, int orderWeight, CollectedUsageInfo info)
  {
    return new EventCodeSelectableElement(eventCode, orderWeight, info);
  }

  private EventCodeSelectableElement(EventCode<?> eventCode, int orderWeight, CollectedUsageInfo info)
  {
    super(eventCode);
    this.orderWeight = orderWeight;
    this.info = info;
  }

  @Override
  protected StyledString getStyledText(StylerProvider provider)
  {
    StyledString text = new StyledString();
    text.append(getData().getRawCode());
    // With info, the text reads like "order:missing - shop > billing/Invoice (3 usages)". The path
    // part is only the project when usages span several processes, and it is empty when they span
    // several projects.
    if (info != null)
    {
      text.append(" - ", provider.getQualifierStyler());
      text.append(info.getPath(), provider.getQualifierStyler());
      text.append(info.getUsageMessage(), provider.getDecorationsStyler());
    }
    return text;
  }

  @Override
  protected Image getImage(ImageProvider provider)
  {
    // Signal codes get the signal icon; any other event code gets the exception icon.
    if (getData() instanceof SignalCode)
    {
      return (Image) provider.getIconFactory().getIvySignal(Size.SIZE_16);
    }
    return (Image) provider.getIconFactory().getIvyException(Size.SIZE_16);
  }

  @Override
  public String getSimpleName()
  {
    return getData().getRawCode();
  }

  @Override
  public String getId()
  {
    return getData().getRawCode();
  }

  @Override
  protected int getOrderWeight()
  {
    return orderWeight;
  }

}
