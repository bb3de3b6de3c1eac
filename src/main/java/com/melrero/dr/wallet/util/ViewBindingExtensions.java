/*
 * Helpers that create ViewBinding objects: a delegate for fragments, direct inflation through an
 * activity's LayoutInflater, and a lazily created variant of that inflation.
 */
package com.melrero.dr.wallet.util;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

public final class ViewBindingExtensions {
    /**
     * Only wraps the fragment and factory in a new FragmentBindingDelegate.
     */
    public static final <T extends ViewBinding> FragmentBindingDelegate<T> viewBinding(Fragment fragment, Function1<? super View, ? extends T> viewBindingFactory) {
        return new FragmentBindingDelegate<>(fragment, viewBindingFactory);
    }

    /**
     * The raw Function1 is called with the activity's LayoutInflater and its result is cast, so a
     * factory returning anything other than a ViewBinding fails with ClassCastException.
     */
    public static final ViewBinding inflateBinding(Function1 viewBindingFactory, AppCompatActivity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        return (ViewBinding) viewBindingFactory.invoke(layoutInflater);
    }

    /**
     * Kotlin's lazy defaults to synchronized initialisation, so the binding is built once and
     * every later access returns the same instance.
     */
    public static final <T extends ViewBinding> Lazy<T> viewBindingLazy(AppCompatActivity activity, Function1<? super LayoutInflater, ? extends T> viewBindingFactory) {
        // 初回アクセス時にアクティビティのLayoutInflaterでバインディングを生成する
        return LazyKt.lazy(() -> (T) inflateBinding(viewBindingFactory, activity));
    }
}
