/*
 * Gives typed access to the activity_warehouse_dashboard layout: two filter buttons, the
 * supplier-entry button, the list's RecyclerView, its SwipeRefreshLayout and the included footer,
 * which is bound through its own LayoutUserFooterBinding. inflate always creates the layout
 * detached and passes its root to bind. bind checks the six ids one by one, and a binding exists
 * only when every view is present. The first absent id raises an exception naming its resource.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnevan.warehouse.R;

public final class ActivityWarehouseDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFilterPrepared;

  @NonNull
  public final Button btnFilterWaiting;

  @NonNull
  public final Button btnSupplierEntry;

  @NonNull
  public final LayoutUserFooterBinding footer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so a binding is built only by bind once all six views are found.
   */
  private ActivityWarehouseDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnFilterPrepared,
      @NonNull Button btnFilterWaiting,
      @NonNull Button btnSupplierEntry,
      @NonNull LayoutUserFooterBinding footer,
      @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btnFilterPrepared = btnFilterPrepared;
    this.btnFilterWaiting = btnFilterWaiting;
    this.btnSupplierEntry = btnSupplierEntry;
    this.footer = footer;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWarehouseDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWarehouseDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here: adding the view by hand afterwards keeps root as the inflated layout,
    // which bind expects, rather than the parent the inflater would return.
    View root = inflater.inflate(R.layout.activity_warehouse_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWarehouseDashboardBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it on the missing view.
    missingId: {
      id = R.id.btn_filter_prepared;
      Button btnFilterPrepared = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterPrepared == null) {
        break missingId;
      }

      id = R.id.btn_filter_waiting;
      Button btnFilterWaiting = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterWaiting == null) {
        break missingId;
      }

      id = R.id.btn_supplier_entry;
      Button btnSupplierEntry = ViewBindings.findChildViewById(rootView, id);
      if (btnSupplierEntry == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // The footer View found above is wrapped in its own binding before the remaining lookups.
      LayoutUserFooterBinding binding_footer = LayoutUserFooterBinding.bind(footer);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed.
      return new ActivityWarehouseDashboardBinding((LinearLayout) rootView, btnFilterPrepared, btnFilterWaiting, btnSupplierEntry, binding_footer, recyclerView, swipeRefresh);
    }
    // getResourceName gives the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
