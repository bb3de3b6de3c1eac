package com.melrero.dr.wallet.ui.activity;

import android.view.LayoutInflater;

import com.melrero.dr.wallet.databinding.ActivityCameraBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to ActivityCameraBinding.inflate, used as the shared inflater for the
 * activity's lazy view binding.
 */
public final class ActivityBindingInflater extends FunctionReferenceImpl implements Function1<LayoutInflater, ActivityCameraBinding> {
   public static final ActivityBindingInflater INSTANCE = new ActivityBindingInflater();

   public ActivityBindingInflater() {
      super(1, ActivityCameraBinding.class, "inflate", "inflate(Landroid/view/LayoutInflater;)Lcom/melrero/dr/wallet/databinding/ActivityCameraBinding;", 0);
   }

   @Override
   public final ActivityCameraBinding invoke(LayoutInflater inflater) {
      return ActivityCameraBinding.inflate(inflater);
   }
}
