package ru.zenvolia.bus70;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.zenvolia.bus70.menu.MenuActivity;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start (job 1): the splash loads the city's data from the stand-in server and hands over
 * to the menu, whose texts are printed and whose screen is written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

    @Test
    public void firstStartLoadsDataAndOpensTheMenu() throws Exception {
        Activity screen = startApp();

        assertTrue(screen instanceof MenuActivity);
        assertEquals("tomskgeo", SettingsStorage.getCityCode());
        assertEquals(12, DataCache.stations.size());
        assertEquals("1,2,3,4,5,6,7,8", SettingsStorage.getVisibleRoutesIds());

        View root = screen.getWindow().getDecorView();
        String texts = texts(root);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":\n" + texts);
        assertTrue(texts.contains("Томск"));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
