/*
 * Watches one path and calls the loader's onContentChanged for every event it receives, ignoring
 * which event fired and which path it names.
 */
package app.ui;

import android.os.FileObserver;

final class FileChangeObserver extends FileObserver {

   private FileListLoader observer;

   FileChangeObserver(FileListLoader listLoader, String file) {
      // modify, move, create and delete events
      super(file, 4034);
      this.observer = listLoader;
   }

   @Override
   public final void onEvent(int event, String path) {
      this.observer.onContentChanged();
   }
}
