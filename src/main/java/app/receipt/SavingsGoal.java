/*
 * Supplies a fixed set of sample savings goals and a random pick from them; goals are equal when
 * their names match.
 */
package app.receipt;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SavingsGoal implements Serializable {
  public String name;
  public Integer amount;

  public SavingsGoal(String name, Integer amount) {
    this.name = name;
    this.amount = amount;
  }

  public static List<SavingsGoal> pickRandom(int number) {
    List<SavingsGoal> goals = defaultGoals();
    Collections.shuffle(goals);
    // Returns a view of the first number goals of a freshly built, shuffled list; with 12
    // defaults, a number above 12 throws IndexOutOfBoundsException.
    return goals.subList(0, number);
  }

  public static List<SavingsGoal> defaultGoals() {
    // A new list is built on each call, so shuffling it never reorders another caller's list.
    return Arrays.asList(
        new SavingsGoal("◯◯の誕生日プレゼント", 5000),
        new SavingsGoal("来月の光熱費代", 15000),
        new SavingsGoal("冬物の服を買う", 20000),
        new SavingsGoal("新しい自転車を買う", 30000),
        new SavingsGoal("年末に旅行に行く", 30000),
        new SavingsGoal("大きいテレビを買う", 40000),
        new SavingsGoal("新しいパソコンを買う", 80000),
        new SavingsGoal("引っ越し資金", 100000),
        new SavingsGoal("出産", 1000000),
        new SavingsGoal("結婚", 2000000),
        new SavingsGoal("来年の住民税", 400000),
        new SavingsGoal("車検", 100000)
    );
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SavingsGoal)) return false;

    SavingsGoal that = (SavingsGoal) o;

    // Amount is ignored: two goals with the same name and different amounts are equal.
    if (name != null ? !name.equals(that.name) : that.name != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return name != null ? name.hashCode() : 0;
  }
}
