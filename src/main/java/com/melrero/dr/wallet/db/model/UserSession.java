/*
 * Exposes the signed-in user's session values without keeping any in fields. Every getter and
 * setter reads or writes a PrefStore entry, so all instances see the same stored values.
 * getCurrent returns one lazily created instance. The initialize methods replace it while writing
 * the auth token, the user id, and either the trial token or the email. A session counts as trial
 * when the stored trial token is non-null.
 */
package com.melrero.dr.wallet.db.model;

import util.async.Supplier;
import com.melrero.dr.wallet.util.PrefStore;

import java.util.Date;
import java.util.UUID;

public class UserSession {

    /**
     * Held only so getCurrent keeps returning the same object; the instance carries no state of
     * its own.
     */
    private static UserSession cache = null;

    private UserSession() {}

    public static UserSession getCurrent() {
        if (cache != null) return cache;
        return cache = new UserSession();
    }

    /**
     * Writes the auth token and user id through the private constructor, then the trial token. The
     * stored email is left as it was.
     */
    public static void initializeTrialUser(String authToken, Integer userId, String trialToken) {
        cache = new UserSession(authToken, userId);
        setTrialToken(trialToken);
    }

    /**
     * Writes the auth token, user id and email. The stored trial token is left as it was, so
     * isTrial reflects whatever token is already stored.
     */
    public static void initializeUser(String authToken, String email, Integer guid) {
        (cache = new UserSession(authToken, guid)).setEmail(email);
    }

    public static void setTrialToken(String token) {
        PrefStore.trialToken.put(token);
    }

    private UserSession(String authToken, Integer guid) {
        setAuthToken(authToken);
        setGuid(guid);
    }

    public String getAuthToken() {
        return PrefStore.authToken.get();
    }

    public Integer getCutoffDay() {
        return PrefStore.cutoffDay.get();
    }

    public String getEmail() {
        return PrefStore.email.get();
    }

    public Integer getGuid() {
        return PrefStore.userIdV2.get();
    }

    public Date getLastServerUpdated() {
        return PrefStore.lastServerUpdatedAt.get();
    }

    public String getLoginId() {
        // The supplier of a random UUID string is handed to fetch for the case where no login id
        // is stored.
        return PrefStore.loginId.fetch(new Supplier<String>() {
            @Override
            public String get() {
                return UUID.randomUUID().toString();
            }
        });
    }

    public Integer getStartMonth() {
        return PrefStore.startMonth.get();
    }

    public String getTrialToken() {
        return PrefStore.trialToken.get();
    }

    public Integer getZeroBaseStartMonth() {
        // Converts the stored 1-based start month to 0-based, for example 4 to 3. A null start
        // month throws on unboxing.
        return getStartMonth() - 1;
    }

    public Boolean isTrial() {
        return getTrialToken() != null;
    }

    public void setAuthToken(String authToken) {
        PrefStore.authToken.put(authToken);
    }

    public void setCutoffDay(Integer cutoffDay) {
        PrefStore.cutoffDay.put(cutoffDay);
    }

    public void setEmail(String email) {
        PrefStore.email.put(email);
    }

    public void setGuid(Integer guid) {
        PrefStore.userIdV2.put(guid);
    }

    public void setLastServerUpdated(Date datetime) {
        PrefStore.lastServerUpdatedAt.put(datetime);
    }

    public void setReceiveUpdateEmail(Boolean receive) {
        PrefStore.receiveUpdateMail.put(receive);
    }

    public void setReceiveYesterdayEmail(Boolean receive) {
        PrefStore.receiveYesterdayMail.put(receive);
    }

    public void setStartMonth(Integer start) {
        PrefStore.startMonth.put(start);
    }

    public Boolean willReceiveUpdateEmail() {
        return PrefStore.receiveUpdateMail.get();
    }

    public Boolean willReceiveYesterdayEmail() {
        return PrefStore.receiveYesterdayMail.get();
    }
}
