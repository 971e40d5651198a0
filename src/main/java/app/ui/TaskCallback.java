/*
 * Implementers supply two parameterless hooks, begin and finish, and callers decide when each
 * runs.
 */
package app.ui;

public interface TaskCallback {
   void begin();

   void finish();
}
