/*
 * Fragment that survives configuration changes of its host activity because setRetainInstance is
 * set on create, so the active index and ticket bundle stored in it stay available to the
 * recreated activity.
 */
package nl.solrera.festivalapp.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nl.solrera.festivalapp.festivalobjects.TicketBundle;

public class RetainedFragment extends Fragment {
	
	private int mActiveIndex;
	private TicketBundle mTicketBundle;
	
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setRetainInstance(true);
	}
	
	public void setActiveIndex(int activeIndex) {
		this.mActiveIndex = activeIndex;
	}
	
	public int getActiveIndex() {
		return this.mActiveIndex;
	}
	
	public void setTicketBundle(TicketBundle ticketBundle) {
		this.mTicketBundle = ticketBundle;
	}
	
	public TicketBundle getTicketBundle() {
		return this.mTicketBundle;
	}
}
