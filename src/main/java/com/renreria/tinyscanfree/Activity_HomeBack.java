package com.renreria.tinyscanfree;

/**
 * Passcode lock that BaseActivity opens when the app comes back from home. The right passcode
 * closes it and shows the screen under it; back sends the app to the background instead.
 */
public class Activity_HomeBack extends Activity_Login {

    @Override
    protected void unlocked() {
        finish();
    }

    // Back must not reveal the screen under the lock: the whole task goes to the background.
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
