/*
 * Lists redeemable goods and enables each row's button only when the user's stored point balance
 * covers the item's point cost. The balance is read from UserDetailDB at construction and by
 * invalidate, then cached in points, so binding a row never queries the database. The click
 * handler reads the balance again and opens OrderDetailsActivity with the item's fields passed as
 * extras.
 */
package com.melvenex.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.ischool.OrderDetailsActivity;
import com.melvenex.ischool.R;
import com.melvenex.ischool.beans.DetailInfo;
import com.melvenex.ischool.beans.Goods;
import com.melvenex.ischool.db.UserDetailDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RedeemPrizesAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Goods> goods = new ArrayList<>();
    /**
     * Point balance last read from the stored user detail. It stays 0 if no detail record exists,
     * so every item with a positive cost shows as unaffordable.
     */
    private Float points = Float.valueOf(0);

    public RedeemPrizesAdapter(Activity activity, List<Goods> goods) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.goods = goods;
        refresh();
    }

    /**
     * Re-reads the stored balance and redraws every row's button state. The goods list itself is
     * not reloaded.
     */
    public void invalidate() {
        refresh();
        notifyDataSetChanged();
    }
    /**
     * Leaves points unchanged when no detail record is stored, so a balance read earlier survives
     * a missing record.
     */
    private void refresh(){
        UserDetailDB userDB = UserDetailDB.getInstance(activity);
        DetailInfo detailInfo = userDB.getDetail();
        if(detailInfo != null){
            points = detailInfo.getIntegral();
        }
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Goods getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_redeem_prizes, null);
            viewHolder.head_img = (ImageView) convertView.findViewById(R.id.item_redeem_prizes_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_redeem_prizes_name);
            viewHolder.price = (TextView) convertView.findViewById(R.id.item_redeem_prizes_price);
            viewHolder.integral = (TextView) convertView.findViewById(R.id.item_redeem_prizes_integral);
            viewHolder.but = (Button) convertView.findViewById(R.id.item_redeem_prizes_but);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(goods.get(position).getName());
        viewHolder.price.setText(""+goods.get(position).getPrice());
        viewHolder.integral.setText(""+goods.get(position).getIntegral());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.samlist_headpic_normal)
                .showImageForEmptyUri(R.drawable.samlist_headpic_error)
                .cacheOnDisk(true).build();
        // The comparison is strict, so a balance equal to the cost still enables the button. For
        // example, 50 points against an 80-point item disables the button and shows the shortage
        // label, while 80 against 80 enables it with the redeem label.
        if(points < goods.get(position).getIntegral()){
            viewHolder.but.setEnabled(false);
            viewHolder.but.setBackgroundResource(R.color.rp_waste_but_bg);
            viewHolder.but.setText("积分不足");
        }else {
            viewHolder.but.setEnabled(true);
            viewHolder.but.setBackgroundResource(R.drawable.integral_but_selector);
            viewHolder.but.setText("兑换");
        }
        // The item's picture path is appended to a fixed host, and the loading placeholder shows
        // until the download finishes.
        ImageLoader.getInstance().displayImage("http://oss.files.example/"+goods.get(position).getPic(),viewHolder.head_img,options);
        // The listener is set again on each bind, so a recycled button always opens the item now
        // at this position.
        viewHolder.but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OrderDetailsActivity.class);
                intent.putExtra("name", goods.get(position).getName());
                intent.putExtra("detail", goods.get(position).getDetail());
                // Numeric fields are sent as strings, so the receiving screen must read them as
                // string extras.
                intent.putExtra("integral", ""+goods.get(position).getIntegral());
                intent.putExtra("stock", ""+goods.get(position).getStock());
                intent.putExtra("price", ""+goods.get(position).getPrice());
                intent.putExtra("type", ""+goods.get(position).getType());
                intent.putExtra("img", goods.get(position).getPic());
                intent.putExtra("goodid", goods.get(position).getGoodid());
                // The balance is read again at click time instead of using the cached points, so
                // the order screen gets the current stored value.
                UserDetailDB userDB = UserDetailDB.getInstance(activity);
                DetailInfo detailInfo = userDB.getDetail();
                if(detailInfo != null){
                    // Strips trailing zeros and then a dangling dot from the float text, so 12.50
                    // becomes 12.5 and 12.0 becomes 12. Nothing is added when no detail record
                    // exists.
                    intent.putExtra("rp_integral",String.valueOf(detailInfo.getIntegral()).replaceAll("0+?$", "").replaceAll("[.]$", ""));
                }
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView head_img;
        public TextView name;
        public TextView price;
        public TextView integral;
        public TextView detail;
        public Button but;
    }
}
