/*
 * Builds a small pop-up menu from a caller-supplied list of MenuItem entries and reports the
 * tapped entry. The constructor stores the list and callback and builds the popup at once through
 * init, so show only has to place it next to an anchor view. Each row shows the entry's name; a
 * tap hands the whole MenuItem to the callback and dismisses the popup.
 */
package com.dordator.android.happystudy.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordator.android.core.utils.DensityUtil;
import com.dordator.android.happystudy.R;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

import java.util.List;

public class PopupWindowMenu {
    private Context mContext;
    private PopupWindow popupWindow;
    private RecyclerView listView;

    /**
     * The caller's list itself; rows are bound from this field by position.
     */
    private List<MenuItem> list;

    private onSelect select;

    /**
     * Both the list and the callback must be set before init runs, because the delegate created
     * there reads these fields when rows bind.
     */
    public PopupWindowMenu(Context context, List<MenuItem> menus, onSelect pSelect) {
        this.mContext = context;

        this.list = menus;
        this.select = pSelect;
        init();


    }

    /**
     * Called only from the constructor, so popupWindow is still null and the popup is always built
     * here.
     */
    private void init() {
        if (popupWindow == null) {


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_menu, null);
        listView = (RecyclerView) view.findViewById(R.id.reyListView);
        listView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_menu_item, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int position) {
                MyViewHolder holder = (MyViewHolder) viewHolder;

                // position indexes directly into list, so the callback receives the same MenuItem
                // the row displays.
                final MenuItem object = list.get(position);

                holder.txtOpr.setText(object.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (select != null) {
                            // The whole MenuItem is passed rather than an id and name, unlike the
                            // fixed-list helpers.
                            select.onSelect(object);
                        }

                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });


            }
        });
        listView.setDataSource(list);
        // Size is 80 by 45 dp, each converted to pixels.
        popupWindow = new PopupWindow(view, DensityUtil.dip2px(80), DensityUtil.dip2px(45));
        }


        // Set once at construction; with a background drawable, a touch outside the focusable
        // popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


    }


    /**
     * Relies on the popup already built by the constructor, so it can be called repeatedly to
     * reshow the same menu.
     */
    public void show(View view) {
        // The negative y offset raises the popup by 40 dp in pixels, so it overlaps the anchor
        // instead of sitting fully below it; it also sits 10 px to the right.
        popupWindow.showAsDropDown(view, 10, -DensityUtil.dip2px(40));
    }

    /**
     * Holds the row's text view; clicks are set per row in onBindData, so these overrides are
     * empty.
     */
    public class MyViewHolder extends BaseViewHolder {

        private TextView txtOpr;


        public MyViewHolder(View view) {
            super(view);

            txtOpr = (TextView) view.findViewById(R.id.txtOpr);

        }


        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    public interface onSelect {
        void onSelect(MenuItem item);
    }

}
