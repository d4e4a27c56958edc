/*
 * Builds the screen where the user picks which routes are visible. onViewCreated reads the saved
 * comma-separated id list from SettingsStorage. It makes one FilterRouteType per cached route type
 * and one FilterRoute per distinct type-and-number pair, and marks each as selected from that
 * list. Both lists are sorted by a per-type offset plus the digits of the route number. They are
 * then handed to TruizRecyclerViewAdapter in a two-column grid whose span sizes come from
 * SectionedSpanSizeLookup. That adapter later changes the same FilterRoute and FilterRouteType
 * objects and writes the id list back.
 */
package ru.zenvolia.bus70.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.filter.data.FilterRoute;
import ru.zenvolia.bus70.filter.data.FilterRouteType;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerRouteType;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class FilterFragment extends Fragment {
    @BindView(R.id.my_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    /**
     * One entry per distinct type-and-number pair; the adapter receives this same list and flips
     * its selected flags in place.
     */
    List<FilterRoute> mFilterRoutes;

    public static Fragment newInstance() {
        return new FilterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The toolbar's first child acts as the back button, so the layout must keep a child at
        // index 0.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        String visibleRids = SettingsStorage.getVisibleRoutesIds();
        // An empty saved string splits into a single empty element, which no Integer.toString(id)
        // can equal, so every route starts unselected.
        List<String> separated = new ArrayList<>(Arrays.asList(visibleRids.split(",")));

        HashMap<String, FilterRouteType> frouteTypes = new HashMap<>();
        List<FilterRouteType> mFilterRouteType = new ArrayList<>();
        // Every type starts selected and is cleared below as soon as one of its route ids is
        // missing from the saved list.
        for (ServerRouteType srt : DataCache.routeTypes.values()) {
            FilterRouteType frt = new FilterRouteType();
            frt.name = srt.pluralName;
            frt.type = srt.type;
            frt.selected = true;
            mFilterRouteType.add(frt);
            frouteTypes.put(srt.type, frt);
        }

        HashMap<String, FilterRoute> froutes = new HashMap<>();

        for (ServerRoute r : DataCache.routes) {
            // Routes that share type and number merge into one entry; for example, ids 5 and 6
            // with key "А-12" become one FilterRoute with ids [5, 6].
            String key = r.type + '-' + r.number;
            FilterRoute fr;
            if (!froutes.containsKey(key)) {
                fr = new FilterRoute();
                fr.ids = new ArrayList<>();
                fr.name = r.name;
                fr.number = r.number;
                fr.type = r.type;
                froutes.put(key, fr);
            } else {
                fr = froutes.get(key);
            }

            // A merged route turns selected if any of its ids is saved; with only 5 saved, the
            // entry above is selected but its type flag is still cleared because 6 is missing.
            if (separated.contains(Integer.toString(r.id)))
                fr.selected = true;
            else
                frouteTypes.get(fr.type).selected = false;

            fr.ids.add(r.id);
        }

        mFilterRoutes = new ArrayList<>(froutes.values());

        // Sorting
        Collections.sort(mFilterRoutes, new Comparator<FilterRoute>() {
            public int compare(FilterRoute o1, FilterRoute o2) {
                return Integer.compare(Integer.parseInt(getOnlyNumerics(o1.number)) + getTypeShift(o1.type),
                        Integer.parseInt(getOnlyNumerics(o2.number)) + getTypeShift(o2.type));
            }
        });

        // Types are ordered by the same offsets; codes that getTypeShift does not know get 0 and
        // tie with "А".
        Collections.sort(mFilterRouteType, new Comparator<FilterRouteType>() {
            public int compare(FilterRouteType o1, FilterRouteType o2) {
                return Integer.compare(getTypeShift(o1.type), getTypeShift(o2.type));
            }
        });

        mRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        TruizRecyclerViewAdapter adapter
                = new TruizRecyclerViewAdapter(getActivity(), mFilterRouteType, mFilterRoutes);
        // The lookup needs both the adapter and the layout manager, and it is installed before the
        // adapter is attached.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, layoutManager);

        layoutManager.setSpanSizeLookup(lookup);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    // Remove not numeric symbols
    public static String getOnlyNumerics(String str) {

        // Null and digit-free inputs become "0" so that Integer.parseInt in the comparator always
        // gets at least one digit; for example, "12к" gives "12" and "Э" gives "0".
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

        // An empty buffer means no digits were found, which yields the same "0" fallback.
        return strBuff.toString().equals("") ? "0" : strBuff.toString();
    }

    // Route moving by type, depending on name
    public static int getTypeShift(String type) {

        // Offsets grow tenfold from type to type, so 1000 separates the first two blocks; any
        // unlisted code keeps 0.
        int shiftValue = 0;

        if (type.equals("А") || type.equals("Ав")) {
            shiftValue = 0;
        } else if (type.equals("Т") || type.equals("Тб")) {
            shiftValue = 1000;
        } else if (type.equals("М") || type.equals("Мт")) {
            shiftValue = 10000;
        } else if (type.equals("Тр") || type.equals("Тм")) {
            shiftValue = 100000;
        } else if (type.equals("Сев")) {
            shiftValue = 1000000;
        }

        return shiftValue;
    }
}
