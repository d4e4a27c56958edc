/*
 * Shows the user's favourite routes as a two-column grid, split into sections by transport type.
 * onViewCreated reads the comma-separated favourite ids from SettingsStorage and joins them with
 * the route and route-type data held in DataCache. It makes one FilterRouteType per cached type
 * and one FilterRoute per line, where a line is every route with the same type and number. Lines
 * that hold a favourite id are sorted by the digits of their number plus a per-type offset from
 * getTypeShift. Types are sorted by the same offset, types with no favourite line are dropped, and
 * both lists go to TruizRecyclerViewAdapter.
 */
package ru.zenvolia.bus70.fav;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.filter.MarginDecoration;
import ru.zenvolia.bus70.filter.TruizRecyclerViewAdapter;
import ru.zenvolia.bus70.filter.data.FilterRoute;
import ru.zenvolia.bus70.filter.data.FilterRouteType;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerRouteType;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class FavRoutesFragment extends Fragment {

    public FavRoutesFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static Fragment newInstance() {
        return new FavRoutesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav_routes, container, false);
    }

    /**
     * Filled by ButterKnife.bind in onViewCreated, and null until then.
     */
    @BindView(R.id.fav_routes_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyText)
    TextView emptyText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Ids are kept as strings and matched against Integer.toString of each route id, so the
        // setting must hold plain decimal ids such as "12,40". An empty setting splits into one
        // empty string, which matches no route, so no line is listed.
        String favRids = SettingsStorage.getFavRoutesIds();
        List<String> separatedFav = new ArrayList<>(Arrays.asList(favRids.split(",")));
        String visibleRids = SettingsStorage.getVisibleRoutesIds();
        List<String> separatedVisible = new ArrayList<>(Arrays.asList(visibleRids.split(",")));

        // Maps a type code to the same FilterRouteType object that sits in mFilterRouteType, so
        // counting through this map updates the list entries.
        HashMap<String, FilterRouteType> frouteTypes = new HashMap<>();

        List<FilterRouteType> mFilterRouteType = new ArrayList<>();
        for (ServerRouteType srt : DataCache.routeTypes.values()) {
            FilterRouteType frt = new FilterRouteType();
            frt.name = srt.pluralName;
            frt.type = srt.type;
            mFilterRouteType.add(frt);
            frouteTypes.put(srt.type, frt);
        }

        HashMap<String, FilterRoute> froutes = new HashMap<>();
        HashMap<String, FilterRoute> groups = new HashMap<>();
        // Routes sharing type and number form one FilterRoute keyed "type-number", which gathers
        // every id of the line. A group enters the list only once one of its ids is a favourite.
        for (ServerRoute r : DataCache.routes) {
            String key = r.type + "-" + r.number;
            FilterRoute fr = null;
            if (!groups.containsKey(key)) {
                fr = new FilterRoute();
                fr.ids = new ArrayList<>();
                fr.name = r.name;
                fr.number = r.number;
                fr.type = r.type;
                groups.put(key, fr);
            } else {
                fr = groups.get(key);
            }
            // routesCount goes up once for each favourite id, so a line with two favourite ids
            // counts 2 while it is listed only once. Below, only whether the count is zero
            // matters.
            if (separatedFav.contains(Integer.toString(r.id))) {
                froutes.put(key, fr);
                FilterRouteType type = frouteTypes.get(fr.type);
                type.routesCount++;
            }
            // Ids are added whether or not they are favourites, so a listed line carries every id
            // of the line, including ids seen before the favourite one.
            fr.ids.add(r.id);
        }
        // HashMap order is undefined, so the list gets its order only from the sort that follows.
        final ArrayList<FilterRoute> mFilterRoutes = new ArrayList<>(froutes.values());
        // Let's sort them by route number
        Collections.sort(mFilterRoutes, new Comparator<FilterRoute>() {
            @Override
            public int compare(FilterRoute o1, FilterRoute o2) {
                // Example: number "12к" of type "Т" gives 12 + 1000 = 1012, and number "112" of
                // type "А" gives 112, so the second one comes first. Lines with equal keys keep
                // their current order, because Collections.sort is stable.
                int rs1 = Integer.parseInt(getOnlyNumerics(o1.number)) + getTypeShift(o1.type);
                int rs2 = Integer.parseInt(getOnlyNumerics(o2.number)) + getTypeShift(o2.type);
                return Integer.compare(rs1, rs2);
            }
        });
        // Let's sort by type (bus, trolleybus etc.)
        Collections.sort(mFilterRouteType, new Comparator<FilterRouteType>() {
            @Override
            public int compare(FilterRouteType o1, FilterRouteType o2) {
                // Type codes that getTypeShift does not name get 0 and sort together with "А".
                return Integer.compare(getTypeShift(o1.type), getTypeShift(o2.type));
            }
        });

        // Let's kick out types without any selected route
        Iterator<FilterRouteType> iterator = mFilterRouteType.iterator();
        // Removal goes through the iterator, because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            FilterRouteType str = iterator.next();
            if (str.routesCount == 0)
                iterator.remove();
        }

        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // Two columns per row. SectionedSpanSizeLookup takes each position's span from the
        // adapter's section layout.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        TruizRecyclerViewAdapter adapter = new TruizRecyclerViewAdapter(getActivity(), mFilterRouteType, mFilterRoutes);
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Keeps only the digit characters: "5а" gives "5" and "1/2" gives "12". Null, or a string with
     * no digits, gives "0", so Integer.parseInt in the comparator always receives at least one
     * digit.
     */
    public static String getOnlyNumerics(String str) {
        if (str == null) {
            return "0";
        }
        StringBuffer strBuff = new StringBuffer();
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (Character.isDigit(c)) {
                strBuff.append(c);
            }
        }
        if (strBuff.toString().equals("")) return "0";
        return strBuff.toString();
    }

    /**
     * Returns 0 for "А" and "Ав", 1000 for "Т" and "Тб", 10000 for "М" and "Мт", 100000 for "Тр"
     * and "Тм", and 0 for any other code. The codes are all different, so at most one branch sets
     * the result. typeName must not be null.
     */
    public static int getTypeShift(String typeName) {
        int shift = 0;
        if (typeName.equals("А") || typeName.equals("Ав")) {
            shift = 1000 * 0;
        }
        if (typeName.equals("Т") || typeName.equals("Тб")) {
            shift = 1000 * 1;
        }
        if (typeName.equals("М") || typeName.equals("Мт")) {
            shift = 1000 * 10;
        }
        if (typeName.equals("Тр") || typeName.equals("Тм")) {
            shift = 1000 * 100;
        }
        return shift;
    }
}
