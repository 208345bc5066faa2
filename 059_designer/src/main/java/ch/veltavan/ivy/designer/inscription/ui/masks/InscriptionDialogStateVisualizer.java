/*
 * Keeps the latest validation messages for each tab and reduces them across all tabs to one header
 * state. Each update replaces that tab's list, then any error anywhere wins over warnings, and no
 * errors or warnings give Ignore with empty text. The chosen messages are joined into one short
 * text and passed to the caller's HeadUpdater.
 */
package ch.veltavan.ivy.designer.inscription.ui.masks;

import ch.veltavan.ivy.datawrapper.validation.UiValidationUtil;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.wst.validation.MessageSeveritySetting.Severity;

class InscriptionDialogStateVisualizer
{
  /**
   * Keyed by tab index; entries are only replaced, never removed, so a tab's messages count until
   * that tab is validated again.
   */
  private final Map<Integer, List<IvyValidationMessage>> tabMessages = new ConcurrentHashMap<>();

  public void updateValidationVisualization(int validatedTabIndex, List<IvyValidationMessage> messages,
          HeadUpdater updater)
  {
    tabMessages.put(validatedTabIndex, messages);
    // Scans every stored tab, not just the one that was validated.
    List<IvyValidationMessage> errorMessages = getInscriptionMessagesWithSeverity(IMarker.SEVERITY_ERROR);
    List<IvyValidationMessage> warningMessages = getInscriptionMessagesWithSeverity(IMarker.SEVERITY_WARNING);

    if (!errorMessages.isEmpty())
    {
      String errors = combine(getTextMessages(errorMessages));
      updater.setState(Severity.Error, errors);
    }
    else if (!warningMessages.isEmpty())
    {
      String warnings = combine(getTextMessages(warningMessages));
      updater.setState(Severity.Warning, warnings);
    }
    else
    {
      updater.setState(Severity.Ignore, "");
    }
  }

  private List<IvyValidationMessage> getInscriptionMessagesWithSeverity(int markerSeverity)
  {
    List<IvyValidationMessage> severMessages = new ArrayList<>();
    for (int tabIndex : tabMessages.keySet())
    {
      List<IvyValidationMessage> currentTabMessages = tabMessages.get(tabIndex);
      List<IvyValidationMessage> matchingMessages = UiValidationUtil.getMessagesWithSeverity(currentTabMessages, markerSeverity);
      severMessages.addAll(matchingMessages);
    }
    return severMessages;
  }

  private static List<String> getTextMessages(List<IvyValidationMessage> validationMessages)
  {
    List<String> messages = new ArrayList<>(); 
    for (IvyValidationMessage validationMessage : validationMessages)
    {
      messages.add(validationMessage.getMessage());
    }
    return messages;
  }

  /**
   * A single message comes back as is, without a prefix. Otherwise duplicates are dropped in
   * first-seen order and at most five lines with a "> " prefix follow. Example: 7 distinct
   * messages give five lines, then "2 more...". ["a","a"] gives "> a" plus a newline.
   */
  private static String combine(List<String> messages)
  {
    if (messages.isEmpty())
    {
      return "";
    }
    if (messages.size() == 1)
    {
      return messages.get(0);
    }
    final LinkedHashSet<String> uniqueMessages = new LinkedHashSet<>(messages);
    final List<String> reducedMessages = new ArrayList<>(uniqueMessages);

    StringBuilder combined = new StringBuilder();
    int numberOfMessagesToDisplay = 5;
    for (int i = 0; i < Math.min(reducedMessages.size(), numberOfMessagesToDisplay); i++)
    {
      combined.append("> ").append(reducedMessages.get(i)).append("\n");
    }
    if (reducedMessages.size() > numberOfMessagesToDisplay)
    {
      combined.append(reducedMessages.size() - numberOfMessagesToDisplay).append(" more...");
    }
    return combined.toString();
  }

  /**
   * Callback that receives the overall severity and the combined text.
   */
  interface HeadUpdater
  {
    void setState(Severity severity, String message);
  }
}
