/*
 * Launches MainActivity on the network and carrier given by the network and carrier system
 * properties, defaulting to 25002 and MegaFon. It prints the action-bar title and each tab's title
 * and rows, then draws the decor view into an ARGB_8888 bitmap and writes it as a PNG.
 */
package com.nordano.smart.assistant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordano.smart.assistant.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app in Robolectric as a launcher would, prints what the main screen shows
 * and saves a screenshot to target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Either property can be set to start on another network, for example a network value of
        // 25007.
        AppTestHelper.setNetwork(System.getProperty("network", "25002"), System.getProperty("carrier", "MegaFon"));
        MainActivity activity = AppTestHelper.launch(MainActivity.class).get();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tab_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            System.out.println("Tab " + page + ": " + pager.getAdapter().getPageTitle(page)
                    + (page == pager.getCurrentItem() ? " (shown)" : ""));
            // Rows come from each page's list, including pages that are not shown.
            System.out.println("  rows: " + AppTestHelper.rowNames(AppTestHelper.tabList(activity, page)));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size; real pixels depend on the class's NATIVE graphics
        // mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/screenshot.png");
    }
}
