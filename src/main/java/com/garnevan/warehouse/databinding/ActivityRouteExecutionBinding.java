/*
 * Gives typed access to the activity_route_execution layout: a back button, the stops container
 * and the route info text. inflate builds the layout detached and hands its root to bind. bind
 * requires all three views by id and otherwise throws with the resource name of the missing id.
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

public final class ActivityRouteExecutionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final LinearLayout stopsContainer;

  @NonNull
  public final TextView tvRouteInfo;

  private ActivityRouteExecutionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBack,
      @NonNull LinearLayout stopsContainer,
      @NonNull TextView tvRouteInfo) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.stopsContainer = stopsContainer;
    this.tvRouteInfo = tvRouteInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRouteExecutionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouteExecutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding the view to parent by hand after inflating keeps the layout's own root for bind.
    View root = inflater.inflate(R.layout.activity_route_execution, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouteExecutionBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks here with id naming that view, which skips the return.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.stops_container;
      LinearLayout stopsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stopsContainer == null) {
        break missingId;
      }

      id = R.id.tv_route_info;
      TextView tvRouteInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteInfo == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new ActivityRouteExecutionBinding((LinearLayout) rootView, btnBack, stopsContainer, tvRouteInfo);
    }
    // The resource name, such as one ending in id/stops_container, makes the failure readable
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
