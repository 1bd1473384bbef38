final class SaveNewFileTask implements Runnable {
    private final MIDPCanvas canvas;

    SaveNewFileTask( MIDPCanvas canvas )
    {
        this.canvas = canvas;
    }

    /**
     * Saves under the open list's name with its extension replaced by ".png".
     */
    public final void run()
    {
        RecordManager.saveFile(MIDPCanvas.getSaveDir(canvas) + MIDPCanvas.getOpenList(canvas).getFileNameWithoutExt() + ".png", MIDPCanvas.getCanvasImage(canvas), false, MIDPCanvas.getSavedFlags(canvas));
    }
}
