// Stand-in for the butterknife 8.x runtime (no jar is served): what a generated X_ViewBinding implements.
package butterknife;

/** Releases the views that a binding put into its target. */
public interface Unbinder {
    void unbind();

    /** Returned when a class has no generated binding. */
    Unbinder EMPTY = new Unbinder() {
        @Override
        public void unbind() {
        }
    };
}
