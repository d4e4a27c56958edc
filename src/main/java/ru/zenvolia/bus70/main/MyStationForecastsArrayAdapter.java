/*
 * Draws one row per ComplexForecasts entry at a stop: a route badge coloured by vehicle type from
 * DataCache.routesHash and the nearest arrival in minutes. The rest of the row depends on
 * forecastTitleType. Mode 0 shows up to two more arrival cards, modes 1 and 2 show the entry's
 * where or last text, and any other value shows a dash. setCurrentType switches the mode for every
 * row at once by changing the field and asking the list to redraw. Child views are looked up once
 * per inflated row and cached in a ViewHolder stored as the row's tag.
 */
package ru.zenvolia.bus70.main;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.data.ComplexForecasts;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerRoute;

class MyStationForecastsArrayAdapter extends ArrayAdapter<ComplexForecasts> {
    private final Activity context;
    private final List<ComplexForecasts> forecasts;
    /**
     * Row display mode read by getView; 0, the card layout, is the default.
     */
    private int forecastTitleType = 0;

    MyStationForecastsArrayAdapter(final Activity context,
                                          final List<ComplexForecasts> forecasts) {
        super(context, R.layout.station_forecast_list_item, forecasts);
        this.context = context;
        // The list is held by reference, the same one handed to ArrayAdapter, so getView reads
        // whatever the caller's list holds at draw time.
        this.forecasts = forecasts;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView routeTextView;
        public TextView arrTimeNearTextView;
        public ImageView disabled_0;
        public ImageView wifi_0;
        public LinearLayout forecastCardsBlock;
        public TextView arrTimeTextView1;
        public TextView arrTimeTextView2;
        public ImageView disabled_1;
        public ImageView disabled_2;
        public ImageView wifi_1;
        public ImageView wifi_2;
        public FrameLayout forecastCard1;
        public FrameLayout forecastCard2;
        public TextView arrInfo;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;

        ViewHolder holder;
        if (rowView == null) {
            final LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.station_forecast_list_item, parent, false);
            holder = new ViewHolder();

            holder.routeTextView = (TextView)rowView.findViewById(R.id.route_name);
            holder.arrTimeNearTextView = (TextView)rowView.findViewById(R.id.arr_time_near);
            holder.disabled_0 = (ImageView)rowView.findViewById(R.id.disabled_image_0);
            holder.wifi_0 = (ImageView)rowView.findViewById(R.id.wifi_image_0);
            holder.arrTimeTextView1 = (TextView)rowView.findViewById(R.id.arr_time_1);
            holder.arrTimeTextView2 = (TextView)rowView.findViewById(R.id.arr_time_2);
            holder.disabled_1 = (ImageView)rowView.findViewById(R.id.disabled_image_1);
            holder.disabled_2 = (ImageView)rowView.findViewById(R.id.disabled_image_2);
            holder.wifi_1 = (ImageView)rowView.findViewById(R.id.wifi_image_1);
            holder.wifi_2 = (ImageView)rowView.findViewById(R.id.wifi_image_2);
            holder.forecastCard1 = (FrameLayout)rowView.findViewById(R.id.forecast_card_1);
            holder.forecastCard2 = (FrameLayout)rowView.findViewById(R.id.forecast_card_2);
            holder.forecastCardsBlock = (LinearLayout)rowView.findViewById(R.id.forecast_cards_block);
            holder.arrInfo = (TextView)rowView.findViewById(R.id.arr_info);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        // Recycled rows keep the previous row's visibility, so every badge icon is hidden before
        // this row's flags are applied.
        holder.disabled_0.setVisibility(View.GONE);
        holder.disabled_1.setVisibility(View.GONE);
        holder.disabled_2.setVisibility(View.GONE);
        holder.wifi_0.setVisibility(View.GONE);
        holder.wifi_1.setVisibility(View.GONE);
        holder.wifi_2.setVisibility(View.GONE);

        final ComplexForecasts cf = forecasts.get(position);
        final ServerRoute rt = DataCache.routesHash.get(cf.rid);
        if (rt != null) {
            // The type is rewritten on the cached ServerRoute itself, so every later reader of
            // routesHash sees "М" instead of "Сев".
            if (rt.type.equals("Сев")) rt.type = "М";
            holder.routeTextView.setText(rt.type + "-" + rt.number);
            // Each pair of type codes maps to one badge background; any unknown code falls back to
            // the bus background.
            switch (rt.type) {
                case "А":
                case "Ав":
                    holder.routeTextView.setBackgroundResource(R.drawable.bus_item_bg);
                    break;
                case "Т":
                case "Тб":
                    holder.routeTextView.setBackgroundResource(R.drawable.troll_item_bg);
                    break;
                case "М":
                case "Мт":
                    holder.routeTextView.setBackgroundResource(R.drawable.marsh_item_bg);
                    break;
                case "Тр":
                case "Тм":
                    holder.routeTextView.setBackgroundResource(R.drawable.tram_item_bg);
                    break;
                default:
                    holder.routeTextView.setBackgroundResource(R.drawable.bus_item_bg);
                    break;
            }
        }

        // Arrival times are in seconds and integer-divided to minutes: 150 s shows "2 мин.". Index
        // 0 of arrtimes, low_floor and wifi is read without a size check, so each entry needs at
        // least one arrival.
        holder.arrTimeNearTextView.setText(String.format("%s мин.", Integer.toString(cf.arrtimes.get(0) / 60)));

        holder.disabled_0.setVisibility(View.GONE);
        holder.wifi_0.setVisibility(View.GONE);
        if (cf.low_floor.get(0)) holder.disabled_0.setVisibility(View.VISIBLE);
        // The low-floor icon wins: Wi-Fi is shown only when the vehicle is not low-floor, so at
        // most one icon appears per arrival.
        if (cf.wifi.get(0) && !cf.low_floor.get(0)) holder.wifi_0.setVisibility(View.VISIBLE);

        // Both the card block and the text line are hidden here, and exactly one of them is shown
        // again by the mode branch below.
        holder.forecastCardsBlock.setVisibility(View.GONE);
        holder.arrInfo.setVisibility(View.GONE);
        holder.forecastCard1.setVisibility(View.GONE);
        holder.forecastCard2.setVisibility(View.GONE);

        if (this.forecastTitleType == 0) {
            holder.forecastCardsBlock.setVisibility(View.VISIBLE);

            // The second card needs index 1 in all three lists; if any list is shorter, the card
            // stays hidden.
            if (cf.arrtimes.size() > 1 && cf.wifi.size() > 1 && cf.low_floor.size() > 1) {
                holder.forecastCard1.setVisibility(View.VISIBLE);
                holder.arrTimeTextView1.setText(String.format("%s мин.", cf.arrtimes.get(1) / 60));
                holder.disabled_1.setVisibility(View.GONE);
                holder.wifi_1.setVisibility(View.GONE);
                if (cf.low_floor.get(1)) holder.disabled_1.setVisibility(View.VISIBLE);
                if (cf.wifi.get(1) && !cf.low_floor.get(1)) holder.wifi_1.setVisibility(View.VISIBLE);

                if (cf.arrtimes.size() > 2 && cf.wifi.size() > 2 && cf.low_floor.size() > 2) {
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // The third card appears only when the screen is at least 390 dp wide. 1080 px
                    // at density 2.75 is about 393 dp and shows it. 720 px at density 2 is 360 dp
                    // and hides it.
                    if (displayMetrics.widthPixels / displayMetrics.density >= 390) {
                        holder.forecastCard2.setVisibility(View.VISIBLE);
                        holder.arrTimeTextView2.setText(String.format("%s мин.", cf.arrtimes.get(2) / 60));
                        holder.disabled_2.setVisibility(View.GONE);
                        holder.wifi_2.setVisibility(View.GONE);
                        if (cf.low_floor.get(2)) holder.disabled_2.setVisibility(View.VISIBLE);
                        if (cf.wifi.get(2) && !cf.low_floor.get(2)) holder.wifi_2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (this.forecastTitleType == 1) {
            holder.arrInfo.setVisibility(View.VISIBLE);
            holder.arrInfo.setText(cf.where);
        } else if (this.forecastTitleType == 2) {
            holder.arrInfo.setVisibility(View.VISIBLE);
            holder.arrInfo.setText(cf.last);
        } else {
            holder.arrInfo.setVisibility(View.VISIBLE);
            // Any mode other than 0, 1 or 2 shows a dash.
            holder.arrInfo.setText("-");
        }

        return rowView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again for its visible rows, so the new mode
     * applies at once.
     */
    void setCurrentType(final int type) {
        this.forecastTitleType = type;
        notifyDataSetChanged();
    }
}
