/**
 * Runnable that passes FileList.refreshFrom's result for the given list to FileList.setLoading.
 */
final class FileListRefreshTask implements Runnable {
    private final FileList fileList;

    FileListRefreshTask( FileList list )
    {
        fileList = list;
    }

    public final void run()
    {
        FileList.setLoading(fileList, FileList.refreshFrom(fileList));
    }
}
