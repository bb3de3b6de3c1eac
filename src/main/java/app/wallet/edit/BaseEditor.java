/*
 * Subclasses keep the pending changes themselves. save needs a Context and reports its outcome
 * only through the callback, never through a return value.
 */
package app.wallet.edit;

import android.content.Context;

import com.melrero.dr.wallet.db.model.BaseModel;

import callback.ResultCallback;

/**
 * An edit of one entry that is written only when save() is called; the callback gets the saved
 * row, or onFailure when a check or the save fails.
 */
public abstract class BaseEditor {
    public abstract void save(Context context, ResultCallback<BaseModel> callback);
}
