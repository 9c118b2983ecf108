/*
 * Gives typed access to the views of the activity_driver layout. inflate builds the layout and
 * hands its root to bind. bind finds each required child by id, wraps the included footer in its
 * own LayoutUserFooterBinding and constructs the binding. The first id that is not found ends in
 * an exception naming it.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnevan.warehouse.R;

public final class ActivityDriverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSync;

  @NonNull
  public final LayoutUserFooterBinding footer;

  @NonNull
  public final LinearLayout routesContainer;

  @NonNull
  public final TextView tvNoRoutes;

  private ActivityDriverBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSync,
      @NonNull LayoutUserFooterBinding footer,
      @NonNull LinearLayout routesContainer,
      @NonNull TextView tvNoRoutes) {
    this.rootView = rootView;
    this.btnSync = btnSync;
    this.footer = footer;
    this.routesContainer = routesContainer;
    this.tvNoRoutes = tvNoRoutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriverBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view by hand keeps root as the layout's own
    // view; inflating attached would return the parent instead.
    View root = inflater.inflate(R.layout.activity_driver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriverBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id;
    // only a full pass reaches the return.
    missingId: {
      id = R.id.btn_sync;
      Button btnSync = ViewBindings.findChildViewById(rootView, id);
      if (btnSync == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      LayoutUserFooterBinding binding_footer = LayoutUserFooterBinding.bind(footer);

      id = R.id.routes_container;
      LinearLayout routesContainer = ViewBindings.findChildViewById(rootView, id);
      if (routesContainer == null) {
        break missingId;
      }

      id = R.id.tv_no_routes;
      TextView tvNoRoutes = ViewBindings.findChildViewById(rootView, id);
      if (tvNoRoutes == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new ActivityDriverBinding((LinearLayout) rootView, btnSync, binding_footer, routesContainer, tvNoRoutes);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
