package com.telvonix.sdk.wrap.login;

/**
 * The buttons of a tips page; each does nothing until overridden.
 */
public class DefaultClickListener {

    public void onPositiveBtnClick() {
    }

    public void onNegativeBtnClick() {
    }
}
