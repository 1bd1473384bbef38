/**
 * Runnable that saves the canvas image as a PNG into the save directory under the save-as form's
 * file name, passing saveFile false when the form's overwrite() holds and true otherwise.
 */
final class SaveOverwriteTask implements Runnable {
    private final MIDPCanvas canvas;

    SaveOverwriteTask( MIDPCanvas canvas )
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        if (MIDPCanvas.getSaveAsForm(canvas).overwrite())
            RecordManager.saveFile(MIDPCanvas.getSaveDir(canvas) + MIDPCanvas.getSaveAsForm(canvas).fileName() + ".png", MIDPCanvas.getCanvasImage(canvas), false, MIDPCanvas.getSavedFlags(canvas));
        else
            RecordManager.saveFile(MIDPCanvas.getSaveDir(canvas) + MIDPCanvas.getSaveAsForm(canvas).fileName() + ".png", MIDPCanvas.getCanvasImage(canvas), true, MIDPCanvas.getSavedFlags(canvas));
    }
}
