package com.bratador.cubs.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ak;
import android.support.v4.app.al;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.af;
import android.support.v7.widget.bv;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratador.cubs.R;
import com.bratador.cubs.content.EventLoader;
import com.bratador.cubs.content.VaccineListLoader;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseEvent;
import com.bratador.cubs.engine.ConciseSchedule;
import com.bratador.cubs.engine.Event;
import com.bratador.cubs.engine.ScheduleEvent;
import com.bratador.cubs.engine.Vaccine;
import com.bratador.cubs.ui.adapters.DividerItemDecoration;
import com.bratador.cubs.ui.adapters.VaccineAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the vaccines of one event (from a ConciseEvent with its schedule, or a ScheduleEvent), or
 * all vaccines when neither argument is given.
 */
public class VaccinesFragment extends Fragment implements al, bv {

    VaccineSelectListener listener;
    RecyclerView recyclerView;

    VaccineAdapter adapter = new VaccineAdapter();
    private af layoutManager;
    private ConciseEvent conciseEvent;
    private ScheduleEvent scheduleEvent;
    private ConciseSchedule conciseSchedule;
    private ak loaderManager;
    private android.support.v4.view.q gestureDetector;

    public static Fragment newInstance(ScheduleEvent scheduleEvent) {
        VaccinesFragment fragment = new VaccinesFragment();
        Bundle args = new Bundle();
        args.putParcelable("schedule_event", scheduleEvent);
        fragment.e(args);
        return fragment;
    }

    /**
     * These argument keys must match the ones read back when the view is built.
     */
    public static VaccinesFragment newInstance(ConciseEvent conciseEvent, ConciseSchedule conciseSchedule) {
        VaccinesFragment fragment = new VaccinesFragment();
        Bundle args = new Bundle();
        args.putParcelable("concise_event", conciseEvent);
        args.putParcelable("schedule", conciseSchedule);
        fragment.e(args);
        return fragment;
    }

    private void initLoader(int loaderId) {
        loaderManager.a(loaderId, this);
    }

    private void setupLayoutManager() {
        layoutManager = new af(1);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public final android.support.v4.a.k a(int id) {
        android.support.v4.a.a_2 loader;
        switch (id) {
            // Loads the vaccines of a single event
            case 6590 -> {
                // conciseEvent takes precedence when both are set.
                if (conciseEvent != null) {
                    loader = new EventLoader(conciseEvent, D);
                } else if (scheduleEvent != null) {
                    loader = new EventLoader(scheduleEvent, D);
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            // Loads the list of all vaccines
            case 9398 -> loader = new VaccineListLoader(D);
            default -> throw new IllegalArgumentException("Invalid id : " + id);
        }
        return loader;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // The arguments are read before any loader starts, because the loader choice depends on
        // them.
        if (r != null) {
            conciseEvent = r.getParcelable("concise_event");
            conciseSchedule = r.getParcelable("schedule");
            scheduleEvent = r.getParcelable("schedule_event");
        }

        View root = inflater.inflate(R.layout.fragment_vaccines, container, false);
        root.setTag("VaccinesFragment");

        loaderManager = j();
        gestureDetector = new android.support.v4.view.q(D, new TapListener(this));

        recyclerView = (RecyclerView) root.findViewById(R.id.vaccines);
        recyclerView.a(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new android.support.v7.widget.t());

        int decorationHeightPx = (int) f().getDimension(R.dimen.two_line_list_item_height);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(D, decorationHeightPx);
        recyclerView.a(dividerItemDecoration);

        // This path also needs conciseSchedule, since getCountryCode() is called on it, and the
        // host must be a BaseActivity.
        if (conciseEvent != null) {
            Toolbar toolbar = ((BaseActivity) D).toolbar;
            // Assertions are off by default on Android, so a null toolbar fails at setTitle rather
            // than here.
            assert toolbar != null;

            // A completed event shows its completion date; otherwise getBirthDate is shown.
            String dateString = conciseEvent.isCompleted()
                    ? Child.DATE_FORMAT.a(conciseEvent.getCompletedDate())
                    : Child.DATE_FORMAT.a(conciseEvent.getBirthDate());
            String period = conciseEvent.formatPeriod(D);
            // A locale with an empty language and only a country code, used just to get the
            // country's display name in the current UI locale.
            Locale forLanguageTag = new Locale("", conciseSchedule.getCountryCode());
            String title = a(R.string.schedule_with_country_and_age, period,
                    conciseSchedule.getName(), forLanguageTag.getDisplayCountry(f().getConfiguration().locale));

            toolbar.setTitle(title);
            toolbar.setSubtitle(dateString);
            initLoader(6590);
        } else if (scheduleEvent != null) {
            initLoader(6590);
        } else {
            initLoader(9398);
        }

        setupLayoutManager();

        return root;
    }

    @Override
    public final void a() {
        super.a();
        listener = null;
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);
        try {
            // The host must implement VaccineSelectListener, or this fails with
            // ClassCastException.
            listener = (VaccineSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void a(Object data) {
        // Accepts an Event (its vaccines) or a bare ArrayList, matching the two loader kinds; any
        // other data is ignored.
        if (data instanceof Event) {
            Event event = (Event) data;
            ArrayList<Vaccine> vaccines = event.vaccines;
            adapter.setVaccines(vaccines);
        } else if (data instanceof ArrayList) {
            // Unchecked cast: the elements are assumed to be Vaccine.
            ArrayList<Vaccine> vaccines = (ArrayList) data;
            adapter.setVaccines(vaccines);
        }
    }

    @Override
    public final boolean a(MotionEvent e) {
        // Every touch goes to the gesture detector, and returning false leaves the event unclaimed
        // here.
        gestureDetector.a(e);
        return false;
    }

    @Override
    public final void b() {
        // Clears the list with an empty list rather than null.
        adapter.setVaccines(new ArrayList<Vaccine>());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        setupLayoutManager();
    }

}
