/*
 * Dashboard announcement card tied to a placement, HOME or ACCOUNTS. loadData fetches
 * announcements and keeps the first whose placement matches; bindData fills title, body and link,
 * and the close button records the announcement id in PrefStore so later binds hide it. The
 * provider passes its placement to each holder it creates.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.melrero.dr.wallet.databinding.CardKarteBinding;
import com.melrero.dr.wallet.api.DrWalletApi;
import com.melrero.dr.wallet.api.model.Announcement;
import com.melrero.dr.wallet.util.AppUtil;
import com.melrero.dr.wallet.util.DateRange;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import retrofit.RetrofitError;

public final class KarteCardProvider
extends Section {
  public final KartePlacement placement;

  public KarteCardProvider(KartePlacement kartePlacement) {
    this.placement = kartePlacement;
  }

  @Override
  public CardViewHolder<?> createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
    CardKarteBinding cardKarteBinding = CardKarteBinding.inflate(layoutInflater, viewGroup, false);
    return new KarteViewHolder(cardKarteBinding, this.placement);
  }

  public static class KarteViewHolder
  extends CardViewHolder<Announcement> {

    public final CardKarteBinding binding;
    public final KartePlacement placement;

    public KarteViewHolder(CardKarteBinding cardKarteBinding, KartePlacement kartePlacement) {
      super(cardKarteBinding.getRoot());
      this.binding = cardKarteBinding;
      this.placement = kartePlacement;
    }

    /**
     * The id is stored as a string key with TRUE; bindData reads the same key, so dismissal is per
     * announcement, not per placement.
     */
    public static final void onDismissClick(Announcement announcement, KarteViewHolder karteViewHolder, View view) {
      PrefStore.isSkippedKarte.put(announcement.id.toString(), Boolean.TRUE);
      karteViewHolder.notifyHidden();
    }

    public static final void onLinkClick(KarteViewHolder karteViewHolder, Announcement announcement, View view) {
      AppUtil.openLink(karteViewHolder.context, announcement.url);
    }

    @Override
    public Announcement loadData(DateRange dateRange) {
      Announcement announcement = null;
      try {
        List<Announcement> list;
        list = DrWalletApi.getService().getKarte().karte;
        // The first match in list order wins; a RetrofitError or no match gives null.
        Iterator<Announcement> iterator = list.iterator();
        while (true) {
          Announcement object;
          if (iterator.hasNext()) {
            object = iterator.next();
            String string2 = object.placement;
            // Matching uses the lowercased enum name, not rowString: HOME gives "home", so an
            // announcement with placement "home" matches and one with "Home" does not.
            String string4 = String.valueOf(this.placement).toLowerCase();
            if (!Objects.equals(string2, string4)) continue;
          } else {
            object = null;
          }
          announcement = object;
          break;
        }
      }
      catch (RetrofitError retrofitError) {
        // empty catch block
      }
      return announcement;
    }

    @Override
    public void bindDelayed(Announcement announcement) {
        // Binds at once without consulting delayEnabled.
        this.bindData(announcement);
    }

    @Override
    public void bindData(Announcement announcement) {
      // Hides the card when there is no announcement or its id was already dismissed.
      if (announcement == null || PrefStore.isSkippedKarte.get(announcement.id.toString()).booleanValue()) {
        this.notifyHidden();
        return;
      }
      this.binding.titleText.setText(announcement.title);
      this.binding.bodyText.setText(announcement.body);
      this.binding.linkText.setText(announcement.url_title);
      KarteViewHolder karteViewHolder = this;
      this.binding.closeButton.setOnClickListener(clicked -> onDismissClick(announcement, karteViewHolder, clicked));
      this.binding.linkText.setOnClickListener(clicked -> onLinkClick(karteViewHolder, announcement, clicked));
      CardView view = this.binding.getRoot();
      CardKarteBinding cardKarteBinding = this.binding;
      // Root, texts, close button and link are made visible only after their content and listeners
      // are set.
      for (View shown : Arrays.asList(new View[]{view, cardKarteBinding.titleText, cardKarteBinding.bodyText, cardKarteBinding.closeButton, cardKarteBinding.linkText})) {
        shown.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * rowString holds the same lowercase text as the name, e.g. ACCOUNTS maps to "accounts";
   * loadData lowercases the name itself rather than reading rowString.
   */
  public static enum KartePlacement {
    HOME("home"),
    ACCOUNTS("accounts");

    private final String rowString;

    private KartePlacement(String string3) {
      this.rowString = string3;
    }

    public final String getRowString() {
      return this.rowString;
    }
  }
}
