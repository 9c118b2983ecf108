/*
 * Wraps the inflated header layout, whose root is a ConstraintLayout and which exposes no child
 * views. Inflate builds the tree, and bind only checks and casts the root.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garnevan.warehouse.R;

/**
 * View Binding class for layout_header.xml.
 */
public final class LayoutHeaderBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    private LayoutHeaderBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static LayoutHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutHeaderBinding inflate(LayoutInflater inflater,
                                              ViewGroup parent,
                                              boolean attachToParent) {
        // The parent only supplies layout parameters here. Adding to it happens below when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutHeaderBinding bind(View rootView) {
        // With no children to look up, this null check and the cast below are the only validation.
        // A root of another type fails with a cast error.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new LayoutHeaderBinding((ConstraintLayout) rootView);
    }
}
