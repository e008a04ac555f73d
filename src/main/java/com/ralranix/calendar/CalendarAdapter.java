/*
 * Displays a flat list of calendar entries in a RecyclerView, mixing month header rows and day
 * cells. getItemViewType takes each entry's own item type, onCreateViewHolder inflates the
 * matching layout and attaches a click handler, and onBindViewHolder fills in the month title or
 * the day cell. Day cells are coloured by how their date compares with today and shaded by their
 * selection state. The adapter keeps the list reference it was given, so the caller's list and the
 * adapter share the same entries.
 */
package com.ralranix.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import calendar.view.base.CalendarItem;
import com.ralranix.iot.dm.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Stays null until setListener is called; the click handlers check for null, so clicks are
     * ignored until then.
     */
    public OnItemClickListener listener;
    public ArrayList<CalendarItem> items = new ArrayList<>();

    public Context context;

    public CalendarAdapter(Context context, ArrayList<CalendarItem> items){
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value arrives as the type argument of onCreateViewHolder, which handles
        // only TYPE_DAY and TYPE_MONTH.
        return items.get(position).getItemType();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        // Any holder that is not a month header is treated as a day cell and cast accordingly.
        if (viewholder instanceof MonthViewHolder) {
            ((MonthViewHolder) viewholder).titleView.setText(items.get(position).getYearMonth());
        } else {

            DayViewHolder holder = (DayViewHolder) viewholder;

            //一个日期就是一年加一月加一天
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

            //获取当前时间
            Date nowTime=new Date();
            String nowDate= simpleDateFormat.format(nowTime);

            //获取条目日期
            String now=  items.get(position).getYearMonth()+"-"+items.get(position).getDay();
            // Holds the current time as a fallback; it is replaced only when parsing succeeds.
            Date date= new Date();

            try {

                date=simpleDateFormat.parse(now);

            } catch (ParseException e) {

                e.printStackTrace();

            }

            Log.d("CYC","date="+now);
            Log.d("CYC","todayStr="+nowDate);


            // Today's cell shows a fixed label in blue instead of its day number.
            if(now.equals(nowDate))
            {
                holder.dayView.setText("今天");
                holder.dayView.setTextColor(Color.parseColor("#2196F3"));
            }
            else
            {
                // A parsed date falls at midnight of the item's day, so it exceeds the current
                // instant only for a later day. Later days show a light grey number, and past days
                // show black.
                if (date.getTime() > nowTime.getTime()) {
                    holder.dayView.setText(items.get(position).getDay());
                    holder.dayView.setTextColor(Color.parseColor("#dadada"));
                } else {
                    holder.dayView.setText(items.get(position).getDay());
                    holder.dayView.setTextColor(Color.BLACK);
                }
            }

            CalendarItem model =items.get(position);

            // Selection state is applied after the date colouring and overrides its text colour
            // with black. The range ends and the days between them get different background
            // resources.
            if(model.getState() == CalendarItem.STATE_START ||
                    model.getState() == CalendarItem.STATE_END  ){
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.edgeBackground));
                holder.dayView.setTextColor(Color.BLACK);

            }else if(model.getState() == CalendarItem.STATE_BETWEEN ){

                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.rangeBackground));
                holder.dayView.setTextColor(Color.BLACK);

            }else{
                // Holders are recycled, so an unselected cell must reset its background to white
                // to drop shading left from an earlier binding.
                holder.itemView.setBackgroundColor(Color.WHITE);
                holder.markView.setVisibility(View.GONE);
            }



        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == CalendarItem.TYPE_DAY) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_day_item, viewGroup, false);
            final DayViewHolder holder = new DayViewHolder(layoutView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listener != null){
                        // The layout position is read when the click happens, not when the holder
                        // is created, so it matches whatever entry the holder is bound to at that
                        // moment.
                        listener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
            return holder;

        } else if (i == CalendarItem.TYPE_MONTH) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calendar_month_item, viewGroup, false);
            final MonthViewHolder holder = new MonthViewHolder(layoutView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(listener != null){
                        listener.onItemClick(v, holder.getLayoutPosition());
                    }


                }
            });

            return holder;
        } else {
            return null;
        }
    }



    public class MonthViewHolder extends RecyclerView.ViewHolder{

        public TextView titleView;

        public MonthViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.monthText);
        }
    }

    public class DayViewHolder extends RecyclerView.ViewHolder{
        public TextView dayView;
        public TextView markView;

        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.dayText);
            markView = (TextView) itemView.findViewById(R.id.markText);

        }
    }

    /**
     * Receives the clicked row's view and its position in the adapter's list, for both month and
     * day rows.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
