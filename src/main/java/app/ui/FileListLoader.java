/*
 * Lists one directory's entries off the main thread: those accepted by FileUtils.uriHelper, then
 * those accepted by FileUtils.fileHelper, each group sorted by FileUtils.nameComparator. The
 * result is cached in files and re-delivered on each start, while a FileChangeObserver on the same
 * directory runs alongside. onStartLoading starts the watcher and forces a load when nothing is
 * cached or a change is pending. Cancel and reset stop the watcher, and reset also drops the
 * cache.
 */
package app.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileListLoader extends AsyncTaskLoader
{
    private String directory;
    private List<File> files;
    private FileChangeObserver watcher;


    @Override
    public final Object loadInBackground()
    {
        ArrayList currentFiles = new ArrayList();
        File writingFolder;
        File[] fileList;
        
        writingFolder  = new File(this.directory);
        // listFiles returns null when the path is not a readable directory, so that group is
        // skipped and an empty list can result; an entry accepted by both filters is added twice.
        fileList       = writingFolder.listFiles(FileUtils.uriHelper);
        if (fileList != null) {
          Arrays.sort(fileList, FileUtils.nameComparator);
          for (File file : fileList)currentFiles.add(file); 
        }
        
        fileList = writingFolder.listFiles(FileUtils.fileHelper);
        if (fileList != null) {
          Arrays.sort(fileList, FileUtils.nameComparator);
          for (File file : fileList)currentFiles.add(file);
        }
        
        return currentFiles;
    }

    @Override
    public final void deliverResult(Object objArray) {
        deliverFiles((List) objArray);
    }

    private void deliverFiles(List<File> loadedFiles) {

        // After reset, a late result is dropped undelivered and the watcher is stopped.
        if (isReset()) {
            if (this.watcher != null) {
                this.watcher.stopWatching();
                this.watcher = null;
            }
            return;
        }

        List<File> oldFiles = this.files;
        this.files = loadedFiles;

        if (isStarted())    super.deliverResult(loadedFiles);

        // Replacing an earlier list stops the watcher; a new one is started at once while the
        // loader is started, otherwise the next onStartLoading creates it.
        if (oldFiles != null && oldFiles != loadedFiles && this.watcher != null) {
            this.watcher.stopWatching();
            this.watcher = null;
            if (isStarted()) {
                this.watcher = new FileChangeObserver(this, directory);
                this.watcher.startWatching();
            }
        }
    }

    @Override
    protected final void onStartLoading() {

        // Re-delivers the cached list at once; the load below may replace it.
        if (this.files != null)    deliverFiles(files);

        if (watcher == null) {
            this.watcher = new FileChangeObserver(this, directory);
        }

        this.watcher.startWatching();

        // takeContentChanged also clears the pending flag, so one change causes one reload.
        if (takeContentChanged() || this.files == null)    forceLoad();
    }

    @Override
    protected final void onStopLoading() {    this.cancelLoad();   }

    @Override
    public final void onCanceled(Object filesObj) {

        // Stopping the watcher leaves watcher null, so the next onStartLoading builds a new one.
        super.onCanceled((List<File>)filesObj);

        if (this.watcher != null) {
            this.watcher.stopWatching();
            this.watcher = null;
        }
    }

    @Override
    protected final void onReset() {

        this.onStopLoading();

        if (files != null) {
            if (this.watcher != null) {
                this.watcher.stopWatching();
                this.watcher = null;
            }
            files = null;
        }
    }

    public FileListLoader(FragmentActivity activity, String path) {

        super(activity);

        this.directory = path;
    }
}
