/*
 * Base for a named task whose subclasses compute its delay; each task keeps its owning TaskQueue
 * and a last-run time that starts at -1.
 */
package unnamed;

public abstract class NamedTask {
  public final boolean exclusive;
  public final String name;
  public long lastRun;
  public TaskQueue owner;

  public abstract long computeDelay();

  public NamedTask(String name, boolean exclusive) {
    this.name = name;
    this.exclusive = exclusive;
    this.lastRun = -1;
  }

  public final String toString() {
    return this.name;
  }

}
