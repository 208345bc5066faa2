/*
 * Answers migration questions and reports progress on the console. choose first lets a FileChoice
 * pick itself. Otherwise it prints the title, extra text, any diff and the option names, then
 * reads standard input until a line matches an option. Task events become a header line per task,
 * a dot for each other state, and the final state. All instances share one reader on System.in.
 */
package ch.veltavan.ivy.migration.restricted;

import ch.veltavan.ivy.migration.MigrationClient;
import ch.veltavan.ivy.migration.MigrationLog;
import ch.veltavan.ivy.migration.MigrationTaskEvent;
import ch.veltavan.ivy.migration.input.Option;
import ch.veltavan.ivy.migration.input.Quest;
import ch.veltavan.ivy.migration.restricted.diff.TextContentComparison;
import ch.veltavan.ivy.migration.restricted.diff.UnifiedDiff;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SysOutClient implements MigrationClient
{
  /**
   * Static, so every client reads from the same buffered stream, and buffered input is not lost
   * between instances.
   */
  private static final BufferedReader STD_IN = new BufferedReader(new InputStreamReader(System.in));
  private final MigrationLog log = new MigrationLog.MigrationLog4j();

  public SysOutClient()
  {}

  @Override
  public MigrationLog log()
  {
    return this.log;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T choose(Quest<T> quest)
  {
    if (quest instanceof FileChoice)
    {
      // Only a FileChoice can skip the prompt, and only when autoSelect finds a clear answer.
      var autoSelect = ((FileChoice)quest).autoSelect(log());
      if (autoSelect.isPresent())
      {
        return (T) autoSelect.get();
      }
    }
    show(quest);
    return select(quest.options);
  }

  private static <T> T select(List<Option<T>> options)
  {
    T option = null;
    // Repeats until matchToString gives a non-null value, that is, until a blank line or a known
    // name.
    do
    {
      String input = fromStdIn();
      option = matchToString(options, input);
    }
    while (option == null);
    return option;
  }

  private static <T> T matchToString(List<Option<T>> options, String input)
  {
    // A null line, as returned at end of input or after a read error, also counts as blank, so the
    // first option is used.
    if (StringUtils.isBlank(input))
    {
      System.out.println("Using default option [" + options.get(0) + "]");
      return options.get(0).value;
    }
    for (Option<T> opt : options)
    {
      // Case does not matter: "target" selects the option named "Target".
      if (input.equalsIgnoreCase(opt.name))
      {
        return opt.value;
      }
    }
    System.out.println("Option [" + input + "] is unknown");
    return null; // need retry
  }

  private static String fromStdIn()
  {
    try
    {
      return STD_IN.readLine();
    }
    catch (IOException e)
    {
      // After the trace, null is returned, which the caller treats as blank and so as the default.
      e.printStackTrace();
    }
    return null;
  }

  protected final <T> void show(Quest<T> quest)
  {
    System.out.println(quest.title);
    if (StringUtils.isNotBlank(quest.more))
    {
      System.out.println(quest.more);
    }
    if (quest instanceof FileChoice)
    {
      ((FileChoice)quest).getDiff().ifPresent(this::showDiff);
    }
    printOptions(quest.options);
  }

  private static <T> void printOptions(List<Option<T>> options)
  {
    String opts = options.stream()
      .map(opt -> opt.name)
      .collect(Collectors.joining(", ", "[", "]"));
    System.out.println("Select any of: " + opts);
  }

  @Override
  public void event(MigrationEvent event)
  {
    if (event instanceof MigrationTaskEvent taskEvent)
    {
      // STARTED opens a new line with the task's class name, DONE and FAILED close it with the
      // state, and any other state adds a dot.
      switch (taskEvent.getState())
      {
        case STARTED -> {
          System.out.println("");
          System.out.println(">" + taskEvent.getTask().getClass().getSimpleName());
        }
        case DONE, FAILED -> System.out.println("[" + taskEvent.getState() + "]");
        default -> System.out.print(".");
      }
    }
  }

  public void showDiff(TextContentComparison comparison)
  {
    getChange(comparison, UnifiedDiff.Styler.Styles.CONSOLE).ifPresent(System.out::println);
  }

  protected Optional<String> getChange(TextContentComparison comparison, UnifiedDiff.Styler style)
  {
    String change = comparison.getChangedLines(style);
    // The result is always present, so showDiff always prints something for a comparison.
    return Optional.of(change);
  }

  /**
   * <p>Asks a yes/no question on the console.</p>
   * <p>Just for demonstration.</p>
   */
  public static void main(String[] args)
  {
    var client = new SysOutClient();
    Boolean happy = client.choose(Quest.yesOrNo(
            "Feeling good today?",
            "not that your computer would care about..."));
    if (happy)
    {
      System.out.println("Use your passion to thrive!");
    }
    else
    {
      System.out.println("Where does that mood come from?");
    }
  }
}
