/*
 * Sectioned grid adapter with one section per route type, each a header with a switch followed by
 * that type's route cells. The constructor groups the routes by type code. Sections are then
 * resolved by indexing mRouteTypes with the section number and looking up that type's list in the
 * map. A header tap toggles every route of the type, while a cell tap toggles one route and
 * recomputes its type's flag. Both then rebuild the comma-separated id string, save it through
 * SettingsStorage, call MainFragment.forceServerRequest and redraw everything. The FilterRoute and
 * FilterRouteType objects are shared with the caller and changed in place.
 */
package ru.zenvolia.bus70.filter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.filter.data.FilterRoute;
import ru.zenvolia.bus70.filter.data.FilterRouteType;
import ru.zenvolia.bus70.main.MainFragment;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class TruizRecyclerViewAdapter
        extends SectionedRecyclerViewAdapter<
        TruizRecyclerViewAdapter.HeaderViewHolder,
        TruizRecyclerViewAdapter.ViewHolder,
        RecyclerView.ViewHolder> {

    private Activity mContext;
    private final List<FilterRoute> mFilterRoutes;
    private final List<FilterRouteType> mRouteTypes;
    /**
     * Type code to that type's routes. These lists hold the same objects as mFilterRoutes, so a
     * flag flipped through either one is seen by both.
     */
    private final Map<String, List<FilterRoute>> mMapFilterRoutes;
    private LayoutInflater inflater;


    public TruizRecyclerViewAdapter(Activity context,
                                    List<FilterRouteType> filterRouteTypes,
                                    List<FilterRoute> filterRoutes) {
        mContext = context;
        mFilterRoutes = filterRoutes;
        mRouteTypes = filterRouteTypes;
        mMapFilterRoutes = new HashMap<>();
        // Each type's list keeps the order of the incoming routes, so the caller's sort carries
        // into every section.
        for (FilterRoute fr: mFilterRoutes) {
            if (!mMapFilterRoutes.containsKey(fr.type))
                mMapFilterRoutes.put(fr.type, new ArrayList<FilterRoute>());

            // Group routes by their type
            mMapFilterRoutes.get(fr.type).add(fr);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected int getSectionCount() {
        // The section count is the number of types that have routes, while sections are indexed
        // through mRouteTypes. The first getSectionCount() types in that list must therefore each
        // have at least one route.
        return mMapFilterRoutes.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // The section index picks a type from mRouteTypes, and that type's code picks its route
        // list.
        return mMapFilterRoutes.get(mRouteTypes.get(section).type).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer, which is why footer creation returns null and footer binding
        // does nothing.
        return false;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View rowView = inflater.inflate(R.layout.filter_header_route_type, null,true);
        return new HeaderViewHolder(rowView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    protected ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View rowView = inflater.inflate(R.layout.route_filter_grid_item, null,true);
        return new ViewHolder(rowView);
    }


    @Override
    protected void onBindSectionHeaderViewHolder(final HeaderViewHolder holder, final int section) {
        final FilterRouteType frt = mRouteTypes.get(section);
        holder.filterRouteType = frt;
        holder.typeTextView.setText(frt.name);
        // The listener is detached before any state is touched, so a recycled holder cannot fire a
        // listener left over from the section it showed earlier.
        holder.switchView.setOnCheckedChangeListener(null);

        final int selectedSwitchColor;
        // The type code picks the light colour for the header background and the switch track, and
        // a darker one for the title. Unlisted codes get red and the back drawable, and keep
        // whatever text colour the holder already had.
        switch (frt.type) {
            case "А":
            case "Ав":
                selectedSwitchColor = mContext.getResources().getColor(R.color.busLight);
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.busLight));
                holder.typeTextView.setTextColor(mContext.getResources().getColor(R.color.bus));
                break;
            case "Т":
            case "Тб":
                selectedSwitchColor = mContext.getResources().getColor(R.color.trollLight);
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.trollLight));
                holder.typeTextView.setTextColor(mContext.getResources().getColor(R.color.troll));
                break;
            case "М":
            case "Мт":
            case "Сев":
                selectedSwitchColor = mContext.getResources().getColor(R.color.marshLight);
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.marshLight));
                holder.typeTextView.setTextColor(mContext.getResources().getColor(R.color.marsh));
                break;
            case "Тр":
            case "Тм":
                selectedSwitchColor = mContext.getResources().getColor(R.color.tramLight);
                holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.tramLight));
                holder.typeTextView.setTextColor(mContext.getResources().getColor(R.color.tram));
                break;
            default:
                selectedSwitchColor = Color.RED;
                holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.back));
                break;
        }

        // A switch toggle recolours the track, then runs the header's click listener, so the
        // switch and a row tap share one toggle path.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applySwitchColor((SwitchCompat) buttonView, isChecked, selectedSwitchColor);
                // Emulate a click anywhere on a row
                holder.container.performClick();
            }
        };

        // The order matters: detach, set the checked state, recolour, then reattach. Otherwise
        // setChecked would fire the listener and toggle the type again during binding.
        holder.switchView.setOnCheckedChangeListener(null);
        holder.switchView.setChecked(frt.selected);
        applySwitchColor(holder.switchView, frt.selected, selectedSwitchColor);
        holder.switchView.setOnCheckedChangeListener(listener);
    }

    private void applySwitchColor(SwitchCompat switchView, boolean isChecked, int checkedColor) {
        // SRC_IN tints the track in place while keeping its shape; the fixed grey is used whenever
        // the switch is off.
        if (isChecked)
            switchView.getTrackDrawable().setColorFilter(checkedColor, PorterDuff.Mode.SRC_IN);
        else
            switchView.getTrackDrawable().setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected void onBindItemViewHolder(ViewHolder holder, int section, int position) {
        // position is the index within this section's list, not within the whole adapter.
        FilterRoute r = mMapFilterRoutes.get(mRouteTypes.get(section).type).get(position);
        FilterRouteType frt = mRouteTypes.get(section);
        holder.filterRouteType = frt;
        holder.filterRoute = r;

        holder.routeNumView.setText(r.number);

        // Selected routes get their type's coloured drawable, and unselected ones a plain white
        // background.
        if (r.selected) {

            switch (r.type) {
                case "А":
                case "Ав":
                    holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bus_color));
                    break;
                case "Т":
                case "Тб":
                    holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.troll_color));
                    break;
                case "М":
                case "Мт":
                case "Сев":
                    holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.marsh_color));
                    break;
                case "Тр":
                case "Тм":
                    holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tram_color));
                    break;
                default:
                    holder.container.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.back));
                    break;
            }

        } else {
            holder.container.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * Fields are reassigned on every bind, and the click listener reads filterRouteType when it
     * fires, so it always acts on the section bound last.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView typeTextView;
        public SwitchCompat switchView;
        public FilterRouteType filterRouteType;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            typeTextView = (TextView) itemView.findViewById(R.id.textRouteTypeName);
            switchView = (SwitchCompat) itemView.findViewById(R.id.switch_);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterRouteType frt = filterRouteType;
                    // The type flag flips and is copied onto every route of that type. Routes stay
                    // selected only if the type ends up selected.
                    frt.selected = !frt.selected;

                    for (FilterRoute fr : mFilterRoutes) {
                        if (fr.type.equals(frt.type)) {
                            fr.selected = frt.selected;
                        }
                    }

                    // Ids of all selected routes are joined with commas; for example, selected
                    // routes with ids [5, 6] and [9] give "5,6,9". With nothing selected the
                    // result is "", which FilterFragment reads back as no visible routes.
                    StringBuilder rids = new StringBuilder();
                    String delim = "";
                    for (FilterRoute r : mFilterRoutes) {
                        if (!r.selected)
                            continue;
                        for (int rid : r.ids) {
                            rids.append(delim).append(rid);
                            delim = ",";
                        }
                    }

                    // The selection is saved first, then a new server request is forced, and the
                    // whole list is redrawn so headers and cells match the changed flags.
                    SettingsStorage.setVisibleRoutesIds(rids.toString());
                    MainFragment.forceServerRequest();
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Holds one route cell. As in the header holder, the click listener reads filterRoute and
     * filterRouteType when it fires, so it acts on the route bound last.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public TextView routeNumView;
        public FilterRoute filterRoute;
        public FilterRouteType filterRouteType;


        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            routeNumView = (TextView) itemView.findViewById(R.id.route_num);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterRoute fr = filterRoute;
                    // Only this route flips; the id string is then rebuilt from all routes,
                    // exactly as in the header handler.
                    fr.selected = !fr.selected;
                    StringBuilder rids = new StringBuilder();
                    String delim = "";
                    for (FilterRoute r : mFilterRoutes) {
                        if (!r.selected)
                            continue;
                        for (int rid : r.ids) {
                            rids.append(delim).append(rid);
                            delim = ",";
                        }
                    }
                    SettingsStorage.setVisibleRoutesIds(rids.toString());

                    // The type counts as selected only while every route of that type is selected.
                    // One unselected route clears it, and selecting the last missing route sets it
                    // again.
                    FilterRouteType frt = filterRouteType;
                    boolean selected = true;
                    for (FilterRoute r : mFilterRoutes) {
                        if (r.type.equals(frt.type) && !r.selected) {
                            selected = false;
                            break;
                        }
                    }
                    frt.selected = selected;

                    // As with the header, the request and the redraw follow the save, so the
                    // header switch picks up the recomputed type flag.
                    MainFragment.forceServerRequest();
                    notifyDataSetChanged();
                }
            });
        }

    }
}
