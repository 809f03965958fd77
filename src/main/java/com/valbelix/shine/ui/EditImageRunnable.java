/*
 * Runnable that, when run, has the edit-image activity adjust its time view to the screen.
 */
package com.valbelix.shine.ui;

class EditImageRunnable implements Runnable {
    final EditImageActivity activity;

    EditImageRunnable(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adjustTimeViewByScreen();
    }
}
