/*
 * Callback that the host activity implements to receive the schedule picked in
 * ScheduleListFragment.
 */
package com.bratador.cubs.ui;

import com.bratador.cubs.engine.ConciseSchedule;

public interface ScheduleSelectionListener {
	void onScheduleSelected(ConciseSchedule conciseSchedule);
}
