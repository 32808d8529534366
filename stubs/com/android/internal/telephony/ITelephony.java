// Stand-in for Android's hidden ITelephony interface, with the two methods that older Android
// versions had, so that the call blocker compiles. At run time the framework's own interface is
// loaded; where it lacks these methods, the blocker falls back to the headset hook.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void answerRingingCall();
}
