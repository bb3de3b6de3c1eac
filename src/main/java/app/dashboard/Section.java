/*
 * Base type for dashboard cards. By default a card is shown and sticky, and does nothing on
 * detach. Each subclass must supply its own view holder.
 */
package app.dashboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class Section {

    /**
     * セクションを表示するか否か。
     * @return 表示するならtrue, 非表示ならfalse
     */
    public boolean shouldShow() {
        return true;
    }

    public boolean isSticky() {
        return true;
    }

    /**
     * このセクションに対応するViewHolder
     * @return newしたてのViewHolder
     */
    public abstract CardViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    public void onDetached() {}
}
