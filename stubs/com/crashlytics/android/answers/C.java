// Stand-in for Answers' level start event (see com.crashlytics.android.answers.b_2).
package com.crashlytics.android.answers;

public class C {
    private String levelName;

    public void a(String levelName) {
        this.levelName = levelName;
    }

    @Override
    public String toString() {
        return "levelStart " + levelName;
    }
}
