/*
 * Guard helpers that throw unless a precondition holds: failed overflow and rounding checks raise
 * ArithmeticException, and a non-positive value raises IllegalArgumentException.
 */
package util.mathcheck;

public final class MathChecks {
  public static void checkNoOverflow(boolean condition, String methodName,
      long a, long b) {
    if (!condition) {
      throw new ArithmeticException("overflow: " + methodName + "(" + a + ", " + b + ")");
    }
  }

  /**
   * Returns x unchanged so it can be used inline; ("size", 0) throws "size (0) must be > 0".
   */
  public static int checkPositive(String role, int x) {
    if (x <= 0) {
      throw new IllegalArgumentException(role + " (" + x + ") must be > 0");
    }
    return x;
  }

  public static void checkNoRoundingNeeded(boolean condition) {
    if (!condition) {
      throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
    }
  }
}
