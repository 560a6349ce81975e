/*
 * ListView adapter that shows cancellation reasons, one per row from each RequestCancelBean's
 * getReason. Recycled rows are reused through a ViewHolder stored in the view's tag.
 */
package com.prinonex.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prinonex.driver.R;
import com.prinonex.driver.bean.RequestCancelBean;
import com.prinonex.driver.custom.CustomTextView;

import java.util.ArrayList;

public class RequestCancelAdapter extends BaseAdapter {

    ArrayList<RequestCancelBean> al_reason = new ArrayList<RequestCancelBean>();
    LayoutInflater inflater;
    Context context;

    public RequestCancelAdapter(Context ct, ArrayList<RequestCancelBean> list){
        this.context = ct;
        this.al_reason = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null, because the list passed to the constructor replaces the empty
        // default.
        return al_reason.size();
    }

    @Override
    public RequestCancelBean getItem(int position) {
        return al_reason.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated and tagged only when no recycled view is offered. Otherwise the stored
        // holder is reused, so findViewById runs only once per row view.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.cancel_req_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else
            holder = (ViewHolder)convertView.getTag();

        RequestCancelBean current = getItem(position);
        holder.reasonTv.setText(current.getReason());

        return convertView;
    }

    public  class ViewHolder{
        CustomTextView reasonTv;

        public ViewHolder(View convertView){
            reasonTv = (CustomTextView)convertView.findViewById(R.id.reasonTv);
        }
    }
}
