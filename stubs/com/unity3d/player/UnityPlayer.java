// Stand-in for the Unity engine's player view (the engine itself is not part of this project):
// a plain FrameLayout that prints each message sent to Unity and keeps it for the caller to read.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to Unity, as "object.method(message)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("Unity <- " + line);
        messages.add(line);
    }

    /**
     * The body is empty here, while Unity's own player resumes the engine; pause and destroy below
     * are empty too.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
