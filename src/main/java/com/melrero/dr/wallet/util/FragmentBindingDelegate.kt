/*
 * A property delegate that creates a fragment's view binding on first read and caches it between
 * reads. The cached binding is tied to the view lifecycle rather than the fragment's own, so after
 * the view is recreated the next read builds a fresh binding.
 */
package com.melrero.dr.wallet.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds the fragment's view on first read and drops the binding when that view is destroyed.
 */
class FragmentBindingDelegate<T : ViewBinding>(
    val fragment: Fragment,
    val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        // The observer is registered on each new view's lifecycle at the first read. requireView
        // throws if the view has not been created yet.
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) binding = null
        })
        return viewBindingFactory(fragment.requireView()).also { binding = it }
    }
}

/** `val binding by viewBinding(XxxBinding::bind)` in a fragment. */
fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentBindingDelegate(this, viewBindingFactory)
