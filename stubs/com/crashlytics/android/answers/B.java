// Stand-in for Answers' level end event (see com.crashlytics.android.answers.b_2).
package com.crashlytics.android.answers;

public class B {
    private String levelName;
    private Number score;
    private boolean success;

    public void a(String levelName) {
        this.levelName = levelName;
    }

    public void a(Number score) {
        this.score = score;
    }

    public void a(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "levelEnd " + levelName + " score " + score + " success " + success;
    }
}
