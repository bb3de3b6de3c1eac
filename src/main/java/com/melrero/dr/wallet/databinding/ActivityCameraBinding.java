/*
 * Holds references to the camera screen's views, each looked up once by id when the binding is
 * created. inflate builds the layout with no parent and casts its root to FrameLayout, so the
 * layout's root must be a FrameLayout. The caller then passes getRoot() to its screen. If an id is
 * missing from the layout, the matching field stays null.
 */
package com.melrero.dr.wallet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melrero.dr.wallet.R;

/**
 * View binding of activity_camera.
 */
public final class ActivityCameraBinding implements ViewBinding {
    public final FrameLayout rootView;
    /**
     * The switches are typed as CompoundButton, so any toggle widget in the layout fits these
     * fields.
     */
    public final CompoundButton torchSwitch;
    public final CompoundButton autoFocusSwitch;
    public final TextView accountButton;
    public final View shutterButton;
    public final View sendButton;
    public final View focusButton;
    public final View helpButton;
    public final View captureHint;
    public final View shutterEffect;
    public final RecyclerView photoList;
    public final TextView campaignText;

    private ActivityCameraBinding(FrameLayout rootView) {
        this.rootView = rootView;
        torchSwitch = rootView.findViewById(R.id.torch_switch);
        autoFocusSwitch = rootView.findViewById(R.id.auto_focus_switch);
        accountButton = rootView.findViewById(R.id.account_button);
        shutterButton = rootView.findViewById(R.id.shutter_button);
        sendButton = rootView.findViewById(R.id.send_button);
        focusButton = rootView.findViewById(R.id.focus_button);
        helpButton = rootView.findViewById(R.id.help_button);
        captureHint = rootView.findViewById(R.id.capture_hint);
        shutterEffect = rootView.findViewById(R.id.shutter_effect);
        photoList = rootView.findViewById(R.id.photo_list);
        campaignText = rootView.findViewById(R.id.campaign_text);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach set to false, the root receives no parent layout params
        // and is not attached to anything.
        return new ActivityCameraBinding((FrameLayout) inflater.inflate(R.layout.activity_camera, null, false));
    }
}
