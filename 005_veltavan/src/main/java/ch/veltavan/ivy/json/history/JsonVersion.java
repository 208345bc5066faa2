package ch.veltavan.ivy.json.history;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.IntStream;

/**
 * A version of the JSON schema.
 *
 * It looks like an Axon Ivy version but allows other definitions, too, like dev.
 */
public record JsonVersion(String value, String qualifier) implements Comparable<JsonVersion> {

  private static final String ZERO = "0";

  public JsonVersion(String semverLike) {
    this(semverLike, null);
  }

  /**
   * Major and minor are compared first, with missing parts counted as 0. Then a qualified version
   * sorts before an unqualified one, so 14.0.0-dev < 14.0.0. Any version sorts before null.
   */
  @Override
  public int compareTo(JsonVersion other) {
    if (other == null) {
      return -1;
    }

    var myParts = toNumbers();
    var otherParts = other.toNumbers();

    for (var i = 0; i < 2; i++) {
      var compare = Integer.compare(pickOrZero(myParts, i), pickOrZero(otherParts, i));
      if (compare != 0) {
        return compare;
      }
    }

    if (qualifier != null && other.qualifier == null) {
      return -1;
    }
    if (qualifier == null && other.qualifier != null) {
      return 1;
    }
    // Only this version's remaining parts are compared here. The other version's extra parts are
    // handled below.
    for (var i = 2; i < myParts.length; i++) {
      var compare = Integer.compare(myParts[i], pickOrZero(otherParts, i));
      if (compare != 0) {
        return compare;
      }
    }

    if (myParts.length < otherParts.length) {
      if (Arrays.stream(otherParts, myParts.length, otherParts.length).anyMatch(num -> num > 0)) {
        return -1;
      }
    }

    return 0;
  }

  /**
   * As the version semver-like information can be very compact pick a '0' if it is not present
   *
   * @param numbers all numbers to select
   * @param i the offset to pick
   * @return the number found or zero as fallback
   */
  private static int pickOrZero(int[] numbers, int i) {
    if (i < numbers.length) {
      return numbers[i];
    }
    return 0;
  }

  private int[] toNumbers() {
    return numbers().toArray();
  }

  private IntStream numbers() {
    // A null value yields no numbers and so compares like 0.0. A non-numeric part such as "12.x"
    // makes parseInt throw NumberFormatException.
    if (this.value == null) {
      return IntStream.empty();
    }
    // empty parts between dots are skipped
    return Arrays.stream(this.value.split("\\."))
            .filter(Predicate.not(String::isEmpty))
            .mapToInt(Integer::parseInt);
  }

  /**
   * Compute if current version is older than the provided one.
   *
   * @param other given to be compared
   * @return true if this version is older than the given one
   */
  public boolean isOlderThan(JsonVersion other) {
    if (this.compareTo(other) < 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The IVY version this JSON resource belongs to
   *
   * <p>short variant for juggling with schema URLs
   *
   * @return version with major, minor semantic
   */
  public String majorMinor() {
    // Pads with zeros and cuts after two parts, so "14" gives "14.0" and "12.0.3" gives "12.0".
    var numbers = IntStream.concat(numbers(), IntStream.generate(() -> 0)).limit(2);
    return dotSeparate(numbers);
  }

  public String majorMinorQualifier() {
    if (this.qualifier == null) {
      return majorMinor();
    }
    return majorMinor()+"-"+this.qualifier();
  }

  /**
   * The patch revision. Defaults to 0 when no explicit revision is part of the version.
   *
   * @return patch revision, 0 if patch level is not present.
   */
  public String patchRev() {
    return patchRevOmitZero().orElse(ZERO);
  }

  /**
   * Convert a JSON resource file name into a version specific variant.<br>
   * Possibly by appending the patch revision.<br>
   * Omits revision '0' and enlarged version to file name.<br>
   *
   * @param jsonFile original JSON file name
   * @return the name where the version was appended
   */
  public String patchRevFile(String jsonFile) {
    var patch = patchRevOmitZero();
    if (patch.isEmpty()) {
      return jsonFile;
    }
    // cut off the '.json' extension
    var base = jsonFile.subSequence(0, jsonFile.length() - ".json".length());
    return base + "-" + patch.get()+".json";
  }

  /**
   * The explicitly given patch version (if any) of a resource
   *
   * <p>when there is patch mentioned they are in range of {@code [0-9]+} and up to 2 entries: {@code N.N}
   *
   * @return {@link Optional} with N.N if two patch numbers are present and the second is not zero,
   *         else with only the first patch number,
   *         empty if there is none or it is a single zero
   */
  public Optional<String> patchRevOmitZero() {
    var numbers = numbers().skip(2).limit(2).toArray();
    if (numbers.length == 0) {
      return Optional.empty();
    }
    if (numbers.length == 1 && numbers[0] == 0) {
      return Optional.empty();
    }
    if (numbers.length == 2 && numbers[1] != 0) {
      return Optional.of(dotSeparate(Arrays.stream(numbers)));
    }
    return Optional.of(String.valueOf(numbers[0]));
  }

  private static String dotSeparate(IntStream numbers) {
    var dotted = new StringBuilder();
    numbers.forEachOrdered(i -> {
      if (!dotted.isEmpty()) {
        dotted.append(".");
      }
      dotted.append(i);
    });
    return dotted.toString();
  }


  @Override
  public String toString() {
    // The value must be non-null, because StringBuilder throws on a null string.
    var string = new StringBuilder(this.value);
    if (this.qualifier != null) {
      string.append("-").append(this.qualifier);
    }
    return string.toString();
  }
}
