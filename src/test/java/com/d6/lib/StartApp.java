package com.d6.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app as a device would, from the manifest's launcher, against the stub server. It runs the
 * services the app starts, follows the activities it starts, and for each screen reached prints the activity, its
 * title and the texts it shows, and saves a picture of it under target/screens/. Not part of the test run:
 * mvn -B test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @After
    public void stop() {
        Device.shutdown();
    }

    @Test
    public void start() throws Exception {
        Device.boot();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Device.app().getPackageName());
        ResolveInfo info = Device.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(Device.app(), info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        int n = 0;
        List<ActivityController<Activity>> shown = new ArrayList<>();
        while (next != null && n < 20) {
            ActivityController<Activity> controller = Device.launch(next);
            shown.add(controller);
            Activity activity = controller.get();
            n++;
            // let the screen's own requests answer before it is shown
            Intent[] started = {null};
            Device.runUntil(() -> (started[0] = Device.nextStartedActivity()) != null, 4000);
            show(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            next = started[0];
            // the system stops and destroys the activities that finished
            for (ActivityController<Activity> c : new ArrayList<>(shown)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    shown.remove(c);
                }
            }
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  title: " + title);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
