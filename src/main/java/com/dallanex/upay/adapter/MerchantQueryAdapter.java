/*
 * Shows query results as list rows, where each item is a Map of string fields read by key. Rows
 * are built in code rather than inflated. Each is a horizontal LinearLayout that holds a
 * TableLayout of five label/value rows made by DallanexFormLayout, with an arrow image on the
 * right. The value text views are cached in a MerchantQueryViewHolder stored as the row tag.
 * getView fills them from the map and shows the arrow only when State is "1". appendItems adds
 * results to the same list and asks the list view to refresh. The context must be an Activity,
 * because DallanexFormLayout is created from it.
 */
package com.dallanex.upay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallanex.upay.data.UserManager;
import com.dallanex.upay.layout.DallanexFormLayout;
import com.dallanex.upay.personal.R;
import com.dallanex.upay.util.DipPixChange;
import com.dallanex.upay.util.GlobalUtil;
import com.dallanex.upay.util.StringUtil;
import com.dallanex.upay.util.UmpLog;

import java.util.ArrayList;
import java.util.Map;

public class MerchantQueryAdapter extends BaseAdapter {

    /**
     * This same list is displayed and grown by appendItems. Each element is read as a Map with the
     * keys "Amount", "MerName", "State", "OrderNo" and "MsgType".
     */
    private final ArrayList items;
    
    private final Context context;
    
    
    public MerchantQueryAdapter(Context context, ArrayList items){
        this.context =context;
        this.items = items;
    }

    private View inflateItemView(MerchantQueryViewHolder holder){
        LinearLayout layout = new LinearLayout(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(lp);
        TableLayout tableLayout = new TableLayout(context);
        DallanexFormLayout formLayout = new DallanexFormLayout((Activity)context);
        // Column 1 holds the values. Making it both stretchable and shrinkable lets it take the
        // spare width and wrap long text instead of pushing the row wider.
        tableLayout.setColumnStretchable(1, true);
        tableLayout.setColumnShrinkable(1, true);
        // 4dp is converted to pixels for the current screen density and used as the table's right
        // and bottom padding.
        int padding = DipPixChange.dip2px(context, 4.0F);
        tableLayout.setPadding(0, 0, padding, padding);
        TableLayout.LayoutParams tb = new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the table fill the width left over beside the arrow, whose weight is
        // 0.
        tb.weight = 1;
        tableLayout.setLayoutParams(tb);
        // Each row starts with an empty value. findValueView keeps the row's value text view so
        // getView can fill it in later.
        TableRow row =formLayout.getTableRow(context, "终端编号：", "", null);
        tableLayout.addView(row);
        holder.posIdTv = findValueView(row);
        row = formLayout.getTableRow(context, "商户名称：", "", null);
        tableLayout.addView(row);
        holder.merchantNameTv = findValueView(row);
        row = formLayout.getTableRow(context, "交易状态：", "", null);
        tableLayout.addView(row);
        holder.statusTv = findValueView(row);
        row = formLayout.getTableRow(context, "订单编号：", "", null);
        tableLayout.addView(row);
        holder.orderNoTv = findValueView(row);
        // The amount row's value view is given the form's amount style before it is added and
        // cached.
        row = formLayout.getTableRow(context, "交易金额：", "", null);
        // id_labelReulstTv is the id of the value view inside a form table row
        TextView amountTv = (TextView)row.findViewById(DallanexFormLayout.id_labelReulstTv);
        formLayout.setAmountTextViewStyle(amountTv);
        tableLayout.addView(row);
        holder.amountTv = amountTv;
        layout.addView(tableLayout);
        layout.addView(createArrowView());
        return layout;
    }
    
    private ImageView createArrowView(){
        ImageView arrowIv = new ImageView(context);
        // 17762 identifies the arrow so it can be shown or hidden later
        arrowIv.setId(17762);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.gravity = Gravity.CENTER_VERTICAL;
        ll.weight = 0;
        arrowIv.setLayoutParams(ll);
        arrowIv.setImageResource(R.drawable.arrow_btn_bg);
        return arrowIv;
    }
    
    /**
     * Relies on form rows keeping their value view under the id id_labelReulstTv.
     */
    private TextView findValueView(TableRow view){
        return (TextView)view.findViewById(DallanexFormLayout.id_labelReulstTv);
    }
    
    private void hideArrow(View root){
        if(root!=null){
            View arrow = root.findViewById(17762);
            arrow.setVisibility(View.INVISIBLE);
        }
    }
    private void showArrow(View root){
        if(root!=null){
            View arrow = root.findViewById(17762);
            arrow.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Adds the new results to the backing list in place, so the list passed to the constructor
     * changes too. notifyDataSetChanged then makes the list view call getCount again and rebind
     * its rows.
     */
    public void appendItems(ArrayList items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item's map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position>items.size()){
            UmpLog.e("DallanexListViewQuery", "position越界错误");
            return null;
        }else{
            MerchantQueryViewHolder holder;
            if(convertView==null){
                holder = new MerchantQueryViewHolder(this);
                convertView = inflateItemView(holder);
                convertView.setTag(holder);
            }else{
                holder = (MerchantQueryViewHolder)convertView.getTag();
            }
            Map itemData = (Map)items.get(position);
            String amount =(String)itemData.get("Amount");
            holder.amountTv.setText(GlobalUtil
                    .amount2Str(GlobalUtil.convertFenToYuan(amount)));
            String merchantName = (String)itemData.get("MerName");
            
            holder.merchantNameTv.setText(merchantName);
            // The status starts as the failure text, and only State "1" switches it to the success
            // text with a visible arrow. The arrow's visibility is set in both branches because a
            // recycled row may still show the arrow from its previous item.
            String statusStr = "失败";
            if("1".equals((String)itemData.get("State"))){
                statusStr = "成功";
                showArrow(convertView);
            }else{
                hideArrow(convertView);
            }
            holder.statusTv.setText(statusStr);
            String orderNo = (String)itemData.get("OrderNo");
            holder.orderNoTv.setText(orderNo);
            // The terminal id comes from the current user rather than from the item, so every row
            // shows the same value.
            holder.posIdTv.setText(UserManager.getInstantce().getCurrentPosId());
            StringUtil.makeSafe((String)itemData.get("MsgType"));
            return  convertView;
        }
    }
}
