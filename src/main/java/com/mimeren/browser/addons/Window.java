/*
 * Lets an add-on follow the window's resume and pause through listeners, and show a dialog built
 * with AlertDialogBuilder.
 */
package com.mimeren.browser.addons;

public interface Window {

    public interface Listener {
        public void onResume();

        public void onPause();
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public void showDialog(AlertDialogBuilder dlg);

}
