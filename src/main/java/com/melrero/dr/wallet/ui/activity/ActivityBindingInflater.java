/*
 * Supplies the Kotlin Function1 that ViewBindingExtensions.viewBindingLazy calls to inflate
 * ActivityCameraBinding from a LayoutInflater. CameraActivity's lazy binding shares the one
 * stateless INSTANCE.
 */
package com.melrero.dr.wallet.ui.activity;

import android.view.LayoutInflater;

import com.melrero.dr.wallet.databinding.ActivityCameraBinding;

import kotlin.jvm.functions.Function1;

public final class ActivityBindingInflater implements Function1<LayoutInflater, ActivityCameraBinding> {
   public static final ActivityBindingInflater INSTANCE = new ActivityBindingInflater();

   @Override
   public final ActivityCameraBinding invoke(LayoutInflater inflater) {
      return ActivityCameraBinding.inflate(inflater);
   }
}
