final class SaveNewFileTask implements Runnable {
    private final MIDPCanvas canvas;

    SaveNewFileTask( MIDPCanvas canvas )
    {
        this.canvas = canvas;
    }

    /**
     * Saves under the picture's current name with its extension replaced by ".png".
     */
    public final void run()
    {
        String name = canvas.getFileName();
        RecordManager.saveFile(MIDPCanvas.getSaveDir(canvas) + name.substring(0, name.lastIndexOf('.')) + ".png", MIDPCanvas.getCanvasImage(canvas), false, MIDPCanvas.getSavedFlags(canvas));
    }
}
