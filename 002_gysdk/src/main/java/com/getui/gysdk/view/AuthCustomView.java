/*
 * Holds a view, a root view id and a click listener, each copied once from a Builder in the
 * constructor and then only read through getters.
 */
package com.getui.gysdk.view;

import android.view.View;

public class AuthCustomView {
    /**
     * The constructor stores any int as the root view id without checking it against these two
     * constants.
     */
    public static final int ROOT_VIEW_ID_BODY = 0;
    public static final int ROOT_VIEW_ID_TITLE_BAR = 1;
    private View view;
    private int rootViewId;
    private CustomClickListener customClick;

    public AuthCustomView(Builder builder) {
        view = builder.view;
        rootViewId = builder.rootViewId;
        customClick = builder.customClick;
    }

    public View getView() {
        return view;
    }

    public int getRootViewId() {
        return rootViewId;
    }

    public CustomClickListener getCustomClick() {
        return customClick;
    }

    public interface CustomClickListener {
    }

    public static final class Builder {
        View view;
        int rootViewId;
        CustomClickListener customClick;
    }
}
