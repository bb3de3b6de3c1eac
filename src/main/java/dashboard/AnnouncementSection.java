/*
 * Supplies the dashboard's announcement card. Its view holder inflates the karte card layout and,
 * when asked to load, takes the first announcement from Announcement.get.
 */
package dashboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.dashboard.CardViewHolder;
import app.dashboard.KarteCardProvider;
import app.dashboard.Section;
import com.melrero.dr.wallet.api.model.Announcement;
import com.melrero.dr.wallet.databinding.CardKarteBinding;
import com.melrero.dr.wallet.util.DateRange;

import java.util.List;

/**
 * Card with one of the server's current announcements (Announcement.get: those running now, in
 * random order), shown as a karte card and hidden once dismissed.
 */
public class AnnouncementSection extends Section {
    @Override
    public CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new KarteCardProvider.KarteViewHolder(CardKarteBinding.inflate(inflater, parent, false), null) {
            @Override
            public Announcement loadData(DateRange dateRange) {
                List<Announcement> announcements = Announcement.get();
                // The date range is ignored. Returns null when no announcement is running;
                // otherwise it returns the first entry, which can differ between loads.
                return announcements.isEmpty() ? null : announcements.get(0);
            }
        };
    }
}
