/*
 * Gives typed access to the views of the home-menu activity layout. inflate builds the layout
 * without attaching it, adds it to the parent only on request, and passes the root to bind. bind
 * finds the footer include and the fragment container by ID and wraps the footer in its own
 * binding. If either view is absent, bind throws NullPointerException naming that ID.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnevan.warehouse.R;

public final class ActivityWarehouseHomeMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutUserFooterBinding footer;

  /**
   * WarehouseTest looks up the current screen fragment in this container, by this container's ID.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityWarehouseHomeMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutUserFooterBinding footer,
      @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.footer = footer;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseHomeMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseHomeMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the root returned is always the layout's own view. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_warehouse_home_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseHomeMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block while id still holds the ID just tried. The
    // footer is checked before fragmentContainer, so the message names the first missing view in
    // that order.
    missingId: {
      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      LayoutUserFooterBinding binding_footer = LayoutUserFooterBinding.bind(footer);

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityWarehouseHomeMenuBinding((LinearLayout) rootView, binding_footer, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
