/*
 * Shows a drop-down popup listing two fixed options, each with a label, numeric id and icon, and
 * reports which one the user taps. The constructor fills a JSON array with the entries.
 * showPopupWindow inflates the popup once, wires the list delegate to bind rows from that array,
 * then shows the popup below the given anchor view. Tapping a row passes the row's id and name to
 * the stored callback and dismisses the popup.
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

public class PopupOprWindowHelper {
    private Context mContext;
    private PopupWindow popupWindow;
    private RecyclerView listView;

    /**
     * Menu entries as JSON objects with the keys name, id and img; a row's position is its index
     * in this array, and onBindData reads the same array.
     */
    private JSONArray list;

    /**
     * Tap callback, stored only while the popup is first being built.
     */
    private PopupOprWindowHelper.onSelect select;

    public PopupOprWindowHelper(Context context) {
        this.mContext = context;


        this.list = new JSONArray();

        // Ids 0 and 1 equal the array positions; img holds a drawable resource id, which binding
        // reads back with getIntValue.
        JSONObject object = new JSONObject();
        object.put("name", "二维码");
        object.put("id", 0);
        object.put("img", R.drawable.btn_shaoyishao);
        this.list.add(object);

        JSONObject object1 = new JSONObject();
        object1.put("name", "学习圈");
        object1.put("id", 1);
        object1.put("img", R.drawable.btn_fengxiang);
        this.list.add(object1);



    }

    /**
     * Later calls skip the null branch, so a pSelect passed after the first call is never stored
     * and the first callback keeps receiving taps.
     */
    public void showPopupWindow(View parent, PopupOprWindowHelper.onSelect pSelect) {
        // The popup is built only once and reused on later calls
        if (popupWindow == null) {

        this.select = pSelect;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_opr_view, null);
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

                // The position is used directly as an index into list, so each row maps to the
                // entry at that index.
                final JSONObject object = list.getJSONObject(position);

                holder.txtTitle.setText(object.getString("name"));


                 // A fresh listener is attached on every bind, so a recycled row reports the entry
                 // it currently shows rather than an earlier one.
                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         if (select != null) {
                             // getInteger returns a boxed value that is unboxed for the int
                             // parameter; both entries set an id, so it is never null here.
                             select.onSelect(object.getInteger("id"), object.getString("name"));
                         }

                         if (popupWindow != null) {
                             popupWindow.dismiss();
                         }
                     }
                 });
                holder.imgIcon.setImageResource(object.getIntValue("img"));

            }
        });
        listView.setDataSource(list);
        popupWindow = new PopupWindow(view, 500, DensityUtil.dip2px(90) + 40);
        }


        // These settings are reapplied on every show; focusable and outside-touchable, together
        // with a background drawable, let a touch outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The offsets move the popup 5 px right and 10 px down from the anchor's bottom-left
        // corner.
        popupWindow.showAsDropDown(parent, 5, 10);


    }

    /**
     * Row holder that caches the icon and title views of list_item_pop_search; its click overrides
     * do nothing because clicks are wired per row in onBindData.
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
     * Receives the tapped entry's id and display name.
     */
    public interface onSelect {
        void onSelect(int id, String name);
    }

}
