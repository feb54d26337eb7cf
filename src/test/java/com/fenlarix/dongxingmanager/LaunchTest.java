/*
 * Resolves the first screen through the package manager's launch intent instead of naming an
 * activity, so whatever the manifest marks as launcher is what gets built and checked. After setup
 * the decor view is drawn into a bitmap at the 360x640dp xhdpi size from @Config and saved as PNG,
 * and collectTexts walks the same view tree for the texts a user would see. The assertions then
 * require that screen to be LoginActivity and the list to hold all three quoted labels.
 */
package com.fenlarix.dongxingmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlarix.dongxingmanager.view.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start command: starts the app at the manifest's launcher against the backend stand-in,
 * writes a screenshot of the first screen to target/start.png and prints its visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest extends AppTest {

    @Test
    public void startShowsSignIn() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity, so a
        // wrong manifest entry fails here rather than later.
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having measured
        // and laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the folder so the stream can open the file on a fresh checkout; when target
        // already exists mkdirs just returns false, which is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("App started at " + first.getSimpleName() + " (backend " + backend.baseUrl()
                + "), screenshot target/start.png, visible texts: " + texts);
        assertTrue(activity instanceof LoginActivity);
        assertTrue(texts.contains("登录") && texts.contains("请输入手机号") && texts.contains("注册账号"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children, so only what is on
        // screen is collected, depth first with each parent before its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView reports its hint instead, which is how an empty input field still
            // yields its prompt; with neither text nor hint nothing is added.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
