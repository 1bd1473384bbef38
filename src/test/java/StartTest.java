import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startShowsWhiteCanvasAndPencilDraws() throws Exception
    {
        MIDPCanvas c = Emulator.start();
        assertEquals(0xFFFFFF, Emulator.rgb(c, 120, 150));
        Emulator.drag(c, new int[] {40, 100, 80, 100, 120, 100});
        assertEquals(0x000000, Emulator.rgb(c, 100, 100));
    }
}
