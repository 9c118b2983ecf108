/*
 * Wraps an inflated route list item so callers reach its two buttons and four text views through
 * fields instead of repeated lookups. The inflate overloads build the view tree from the item
 * layout and pass it to bind. Bind resolves each child by resource ID, stops at the first absent
 * one, and hands the found views to the private constructor.
 */
package com.garnevan.warehouse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garnevan.warehouse.R;

/**
 * View Binding class for item_warehouse_route.xml.
 */
public final class ItemWarehouseRouteBinding implements ViewBinding {

    /**
     * Typed as the card view because bind casts the root to it, and getRoot returns this same
     * object.
     */
    private final MaterialCardView rootView;
    public final Button btnAddMovement;
    public final Button btnConfirmRoute;
    public final TextView tvPallets;
    public final TextView tvRouteCode;
    public final TextView tvRouteDesc;
    public final TextView tvRouteStatus;

    private ItemWarehouseRouteBinding(MaterialCardView rootView,
                                      Button btnAddMovement,
                                      Button btnConfirmRoute,
                                      TextView tvPallets,
                                      TextView tvRouteCode,
                                      TextView tvRouteDesc,
                                      TextView tvRouteStatus) {
        this.rootView = rootView;
        this.btnAddMovement = btnAddMovement;
        this.btnConfirmRoute = btnConfirmRoute;
        this.tvPallets = tvPallets;
        this.tvRouteCode = tvRouteCode;
        this.tvRouteDesc = tvRouteDesc;
        this.tvRouteStatus = tvRouteStatus;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container.
     */
    public static ItemWarehouseRouteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemWarehouseRouteBinding inflate(LayoutInflater inflater,
                                                    ViewGroup parent,
                                                    boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater use the parent only to
        // build layout parameters for the root. Adding it to the parent happens below, and only
        // when asked.
        View root = inflater.inflate(R.layout.item_warehouse_route, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the six children one at a time in a fixed order, and id holds the ID under test.
     * The error therefore names the first one that is absent: for example, tv_pallets when both
     * buttons exist but it does not.
     */
    public static ItemWarehouseRouteBinding bind(View rootView) {
        int id;

        id = R.id.btn_add_movement;
        Button btnAddMovement = ViewBindings.findChildViewById(rootView, id);
        if (btnAddMovement == null) {
            throw missingId(rootView, id);
        }

        id = R.id.btn_confirm_route;
        Button btnConfirmRoute = ViewBindings.findChildViewById(rootView, id);
        if (btnConfirmRoute == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tv_pallets;
        TextView tvPallets = ViewBindings.findChildViewById(rootView, id);
        if (tvPallets == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tv_route_code;
        TextView tvRouteCode = ViewBindings.findChildViewById(rootView, id);
        if (tvRouteCode == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tv_route_desc;
        TextView tvRouteDesc = ViewBindings.findChildViewById(rootView, id);
        if (tvRouteDesc == null) {
            throw missingId(rootView, id);
        }

        id = R.id.tv_route_status;
        TextView tvRouteStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvRouteStatus == null) {
            throw missingId(rootView, id);
        }

        // The cast fails if the root passed to bind is not a card view.
        return new ItemWarehouseRouteBinding(
                (MaterialCardView) rootView,
                btnAddMovement,
                btnConfirmRoute,
                tvPallets,
                tvRouteCode,
                tvRouteDesc,
                tvRouteStatus);
    }

    /**
     * Builds the exception rather than throwing it, so each check in bind reads as a throw. The
     * message carries the full resource name.
     */
    private static NullPointerException missingId(View rootView, int id) {
        String name = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
