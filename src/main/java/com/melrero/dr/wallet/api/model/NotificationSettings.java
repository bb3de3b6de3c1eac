/*
 * Carries the user's mail, cutoff-day, start-month and alert settings between the local session,
 * the preferences and the server. The constructor gathers outgoing values from the given
 * UserSession and from PrefStore. save does the reverse: it writes a received response into the
 * current session and the prefs, then returns that session.
 */
package com.melrero.dr.wallet.api.model;

import com.melrero.dr.wallet.db.model.UserSession;
import com.melrero.dr.wallet.util.PrefStore;
import java.util.Date;

import report.Logger;

public class NotificationSettings {
    public Integer id;
    public Boolean receive_update_email;
    public Boolean receive_yesterday_email;
    public Integer cutoff_day;
    public Integer start_month;
    public String email;
    public Boolean is_receive_out_alert;
    public Boolean is_receive_in_alert;
    public Integer out_alert_threshold;
    public Integer in_alert_threshold;
    public Date updated;

    /**
     * id and email are not set here, so a payload built this way sends them as null.
     */
    public NotificationSettings(UserSession session) {
        this.receive_update_email = session.willReceiveUpdateEmail();
        this.receive_yesterday_email = session.willReceiveYesterdayEmail();
        this.cutoff_day = session.getCutoffDay();
        this.start_month = session.getStartMonth();
        this.is_receive_out_alert = PrefStore.isReceiveOutAlert.get();
        this.is_receive_in_alert = PrefStore.isReceiveInAlert.get();
        this.out_alert_threshold = PrefStore.outAlertThreshold.get();
        this.in_alert_threshold = PrefStore.inAlertThreshold.get();
        // Sends the locally stored update time, which save later clears.
        this.updated = PrefStore.userUpdatedAt.get();
    }

    /**
     * Stores this response's cutoff day, e-mail and notification settings. The start month stays
     * local: its pref keeps no update log, so a local change is never sent and the server's value
     * would undo it.
     */
    public UserSession save() {
        UserSession session = UserSession.getCurrent();
        session.setReceiveUpdateEmail(this.receive_update_email);
        session.setReceiveYesterdayEmail(this.receive_yesterday_email);
        session.setCutoffDay(this.cutoff_day);
        session.setStartMonth(PrefStore.startMonth.get());
        session.setEmail(this.email);
        // Mail choices are written to both the session and PrefStore so the two stay in step.
        PrefStore.receiveUpdateMail.put(this.receive_update_email);
        PrefStore.receiveYesterdayMail.put(this.receive_yesterday_email);
        PrefStore.isReceiveOutAlert.put(this.is_receive_out_alert);
        PrefStore.isReceiveInAlert.put(this.is_receive_in_alert);
        PrefStore.outAlertThreshold.put(this.out_alert_threshold);
        PrefStore.inAlertThreshold.put(this.in_alert_threshold);
        PrefStore.userIdV2.put(this.id);
        // String concatenation turns a null id into the text null rather than throwing.
        Logger.getInstance().setUserId(this.id + "");
        // Cleared once the server's values are stored. Later payloads from the constructor then
        // send a null updated until something stores a new time.
        PrefStore.userUpdatedAt.put(null);
        return session;
    }
}
