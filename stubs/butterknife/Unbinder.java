// Stand-in for the butterknife 8.x runtime (no jar is served): what a generated X_ViewBinding implements.
// unbind() has an empty default body because several of the project's bindings do not declare one.
package butterknife;

/** Releases the views that a binding put into its target. */
public interface Unbinder {
    default void unbind() {
    }

    /** Returned when a class has no generated binding. */
    Unbinder EMPTY = new Unbinder() {
    };
}
