/*
 * Lists stations in RecyclerView rows that can switch into an edit mode for deleting. Outside edit
 * mode, each row shows an arrow, and taps on the row or the arrow open the station through the
 * click listener. In edit mode, a remove button replaces the arrow and row taps are ignored.
 * Removing an item reports its id to the delete listener, takes it out of the shared list, and
 * turns edit mode off once the list becomes empty. Every change to the mode or the list redraws
 * all rows, because each row's button visibility depends on the flag.
 */
package ru.zenvolia.bus70.menu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.data.ServerStation;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {
    /**
     * The caller's list is used directly, so removals here also change the caller's list.
     */
    private List<ServerStation> stations;
    private OnItemDeleteClickListener onItemDeleteClickListener;
    private OnStationClickListener onStationClickListener;
    /**
     * Decides which of the remove and arrow buttons each row shows, and whether row taps open the
     * station.
     */
    private boolean editModeEnabled = false;

    /**
     * Optional; it is fired only when a removal empties the list.
     */
    private OnAllItemsDeletedListener onAllItemsDeletedListener = null;


    public StationAdapter(List<ServerStation> stations, OnStationClickListener onStationClickListener, OnItemDeleteClickListener onItemDeleteClickListener) {
        this.stations = stations;
        this.onItemDeleteClickListener = onItemDeleteClickListener;
        this.onStationClickListener = onStationClickListener;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_station, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationViewHolder viewHolder, int position) {
        final ServerStation station = stations.get(position);

        viewHolder.stationName.setText(station.name);
        // The arrow is hidden in edit mode, so in practice it opens the station only outside that
        // mode.
        viewHolder.arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStationClickListener.onClick(station.id);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, a row tap does nothing, so a miss near the remove button does not
                // open the station.
                if (!editModeEnabled)
                    onStationClickListener.onClick(station.id);
            }
        });

        viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete listener is called without a null check. An adapter built with a null
                // delete listener must keep edit mode off, because only edit mode shows this
                // button.
                onItemDeleteClickListener.onDelete(station.id);
                // Removes by object, so the station bound to this row is dropped even if positions
                // shifted since the bind.
                stations.remove(station);
                // With two items, the first removal leaves edit mode on. Removing the last one
                // turns it off and fires onAllDeleted, so an empty list never stays in edit mode.
                if (stations.isEmpty()) {
                    editModeEnabled = false;
                    if (onAllItemsDeletedListener != null) {
                        onAllItemsDeletedListener.onAllDeleted();
                    }
                }
                // A full refresh rebinds every row, so positions and button visibility stay in
                // step with the shortened list.
                notifyDataSetChanged();
            }
        });


        // Visibility is set on every bind, because a recycled holder may still hold the other
        // mode's state.
        if (isEditModeEnabled()) {
            viewHolder.removeBtn.setVisibility(View.VISIBLE);
            viewHolder.arrowBtn.setVisibility(View.GONE);
        } else {
            viewHolder.removeBtn.setVisibility(View.GONE);
            viewHolder.arrowBtn.setVisibility(View.VISIBLE);
        }

        if (station.type == 0) {
            viewHolder.type.setImageResource(R.drawable.forecast_ico_bus);
        } else {
            viewHolder.type.setImageResource(R.drawable.forecast_ico_tram);
        }
        viewHolder.description.setText(station.description);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Both the setter and the toggle refresh every row, because every visible row's buttons depend
     * on the flag.
     */
    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
        notifyDataSetChanged();
    }

    public void toggleEditMode() {
        editModeEnabled = !this.editModeEnabled;
        notifyDataSetChanged();
    }

    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }

    public void setOnAllItemsDeletedListener(OnAllItemsDeletedListener onAllItemsDeletedListener) {
        this.onAllItemsDeletedListener = onAllItemsDeletedListener;
    }

    /**
     * Caches the card's child views once per inflation; the remove button and arrow share one
     * slot, and bind shows only one of them.
     */
    static class StationViewHolder extends RecyclerView.ViewHolder {
        TextView stationName;
        ImageView arrowBtn;
        ImageView removeBtn;
        ImageView type;
        TextView description;

        StationViewHolder(View itemView) {
            super(itemView);
            stationName = ((TextView) itemView.findViewById(R.id.station_name));
            arrowBtn = ((ImageView) itemView.findViewById(R.id.arrow_btn));
            removeBtn = ((ImageView) itemView.findViewById(R.id.remove_btn));
            type = ((ImageView) itemView.findViewById(R.id.type));
            description = ((TextView) itemView.findViewById(R.id.station_description));
        }
    }

    /**
     * Receives the id of the station before it is removed from the list.
     */
    public interface OnItemDeleteClickListener {
        void onDelete(int stationId);
    }

    public interface OnAllItemsDeletedListener {
        void onAllDeleted();
    }
}
