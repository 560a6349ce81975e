/*
 * Binds a list of Location objects into RecyclerView rows, each showing its address. When the
 * context is a HomeActivity, each row also shows a close icon that removes that entry from the
 * list and refreshes every row. The constructor stores the caller's list reference, so these
 * removals also change the caller's list.
 */
package com.prinonex.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinonex.driver.R;
import com.prinonex.driver.activity.HomeActivity;
import com.prinonex.driver.bean.Location;
import com.prinonex.driver.custom.CustomTextView;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private List<Location> mList;
    private Context mCtx;

    public LocationAdapter(Context mCtx, List<Location> mList) {
        this.mCtx = mCtx;
        this.mList = mList;
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // Passing false for attachToRoot lets RecyclerView add the view itself; the parent only
        // supplies layout params.
        View view = inflater.inflate( R.layout.lyt_item_adapter_location, parent,false);

        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        Location mLocation = mList.get(position);
        // A null entry or a missing text view leaves the recycled row showing its previous text.
        if(mLocation!=null && holder.mTxtLocation!=null){
            holder.mTxtLocation.setText(mLocation.getmAddress());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if(mList !=null && mList.size()>0){
            return mList.size();
        }
        return 0;
    }

    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private CustomTextView mTxtLocation;
        private ImageView mImgClose;

        public LocationViewHolder(View itemView) {
            super(itemView);

            mTxtLocation = (CustomTextView) itemView.findViewById(R.id.txt_location);
            mImgClose = (ImageView) itemView.findViewById(R.id.img_close);
            // The close icon is made visible and clickable only inside HomeActivity; anywhere else
            // it keeps the visibility set in the layout.
            if (mCtx instanceof HomeActivity){
                mImgClose.setVisibility(View.VISIBLE);
                mImgClose.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.img_close:
                    // getAdapterPosition can be NO_POSITION while a change is still pending, so a
                    // quick second tap is ignored. Removing index 2 of 5 leaves 4 rows, and
                    // notifyDataSetChanged rebinds all of them.
                    int position = getAdapterPosition();
                    if (mList !=null && position != RecyclerView.NO_POSITION){
                        mList.remove(position);
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
