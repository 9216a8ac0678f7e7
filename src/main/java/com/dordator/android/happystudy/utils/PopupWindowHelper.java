/*
 * Shows a drop-down popup listing four fixed text options and reports which one the user taps. The
 * constructor fills a JSON array of name and id pairs. showPopupWindow inflates the popup on its
 * first call, sets a list delegate that binds rows from that array, then anchors the popup below
 * the given view. A row tap sends that row's id and name to the callback and closes the popup.
 */
package com.dordator.android.happystudy.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dordator.android.core.utils.DensityUtil;
import com.dordator.android.happystudy.R;
import com.dordator.android.weight.listViews.BaseViewHolder;
import com.dordator.android.weight.listViews.RecyclerView;
import com.dordator.android.weight.listViews.UITableViewDelegate;

public class PopupWindowHelper {
    private Context mContext;
    private PopupWindow popupWindow;
    private RecyclerView listView;

    /**
     * Entries as JSON objects with name and id keys; each row's position is its index here.
     */
    private JSONArray list;

    /**
     * Tap callback, assigned only inside the first-build branch of showPopupWindow.
     */
    private onSelect select;

    public PopupWindowHelper(Context context) {
        this.mContext = context;


        this.list = new JSONArray();

        // Ids 0 to 3 follow insertion order, so an entry's id equals its array position.
        JSONObject object = new JSONObject();
        object.put("name", "机构");
        object.put("id", 0);
        this.list.add(object);

        JSONObject object1 = new JSONObject();
        object1.put("name", "班级");
        object1.put("id", 1);
        this.list.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("name", "老师");
        object2.put("id", 2);
        this.list.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("name", "孩子");
        object3.put("id", 3);
        this.list.add(object3);
    }

    /**
     * Only the first call stores pSelect; later calls reuse the built popup and keep the first
     * callback.
     */
    public void showPopupWindow(View parent, onSelect pSelect) {
        // The popup is built only once and reused on later calls
        if (popupWindow == null) {

        this.select = pSelect;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_search_view, null);
        listView = (RecyclerView) view.findViewById(R.id.reyListView);
        listView.setDelegate(new UITableViewDelegate() {
            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_pop_search, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindData(BaseViewHolder viewHolder, int position) {
                MyViewHolder holder = (MyViewHolder) viewHolder;

                // position indexes straight into list, so the row and the reported entry always
                // match.
                final JSONObject object = list.getJSONObject(position);

                // Only the title is bound; the holder's icon view is looked up but binding never
                // sets it.
                holder.txtTitle.setText(object.getString("name"));


                 // The listener is replaced on each bind, so a recycled row always reports its
                 // current entry.
                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         if (select != null) {
                             // Every entry has an id, so unboxing getInteger's result for the int
                             // parameter does not meet null.
                             select.onSelect(object.getInteger("id"), object.getString("name"));
                         }

                         if (popupWindow != null) {
                             popupWindow.dismiss();
                         }
                     }
                 });

            }
        });
        listView.setDataSource(list);
        // This popup is 300 px wide, narrower than the two-option helper's 500 px, with 160 dp
        // converted to pixels plus 40 px of height for its four rows.
        popupWindow = new PopupWindow(view, 300, DensityUtil.dip2px(160) + 40);
        }


        // Applied on every show; with a background drawable set, a touch outside the focusable
        // popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Placed 10 px right of and 4 px below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(parent, 10, 4);


    }

    /**
     * Caches the icon and title views of each list_item_pop_search row; clicks are handled by the
     * listener set in onBindData, so these overrides stay empty.
     */
    public class MyViewHolder extends BaseViewHolder {

        private ImageView imgIcon;
        private TextView txtTitle;



        public MyViewHolder(View view) {
            super(view);

            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        }


        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Called with the tapped entry's id and display name.
     */
    public interface onSelect {
        void onSelect(int id, String name);
    }

}
