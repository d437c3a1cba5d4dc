package com.ralvirex.premium.fragment;

/**
 * A panel shown in the footer popup.
 */
public interface PopupProvider {

    /**
     * @return the layout resource of the panel
     */
    int getResultType();
}
