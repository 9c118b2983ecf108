/*
 * Gives typed access to the required views of the activity_main layout: two buttons, the location
 * field, the form container, two route text views and the included footer, which gets its own
 * LayoutUserFooterBinding. inflate always inflates the layout detached and then hands the root to
 * bind. bind checks the ids one by one and returns a binding only after all seven children are
 * found. The first missing id is reported in an exception.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnevan.warehouse.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final EditText etLocation;

  @NonNull
  public final LayoutUserFooterBinding footer;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final TextView tvRouteDesc;

  @NonNull
  public final TextView tvRouteTitle;

  /**
   * Reached only from bind, so every argument has already been found non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel,
      @NonNull Button btnSave,
      @NonNull EditText etLocation,
      @NonNull LayoutUserFooterBinding footer,
      @NonNull LinearLayout formLayout,
      @NonNull TextView tvRouteDesc,
      @NonNull TextView tvRouteTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etLocation = etLocation;
    this.footer = footer;
    this.formLayout = formLayout;
    this.tvRouteDesc = tvRouteDesc;
    this.tvRouteTitle = tvRouteTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so root is the inflated layout itself; with true the inflater would
    // return the parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor and falls through to the error, with
    // id still set to the failing lookup.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.et_location;
      EditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer include is looked up as a plain View and then bound separately.
      LayoutUserFooterBinding binding_footer = LayoutUserFooterBinding.bind(footer);

      id = R.id.form_layout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.tv_route_desc;
      TextView tvRouteDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteDesc == null) {
        break missingId;
      }

      id = R.id.tv_route_title;
      TextView tvRouteTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, btnCancel, btnSave, etLocation, binding_footer, formLayout, tvRouteDesc, tvRouteTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException reports the missing view by resource name, for example one ending
    // in id/form_layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
