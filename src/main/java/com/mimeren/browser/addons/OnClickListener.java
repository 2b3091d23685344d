/*
 * Click callback for bar and title bar buttons; it receives the Browser.
 */
package com.mimeren.browser.addons;

public interface OnClickListener {

    public void onClick(Browser browser);

}
