/*
 * Checks the base library pieces the screens rely on. SampleFragment is hosted in AboutUsActivity
 * to test BaseMvvmFragment: binding inflation, view model lifecycle observation, EventBus
 * registration tied to start and stop, and disposal of subscriptions on destroy. Further tests
 * cover sticky events through EventBusUtil, typed values in LocalDataUtil, and SVGUtils returning
 * null for a missing flag asset.
 */
package com.pridetro.iewlnggriw

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.pridetro.iewlnggriw.baselib.mvvm.BaseMvvmFragment
import com.pridetro.iewlnggriw.baselib.mvvm.BaseViewModel
import com.pridetro.iewlnggriw.baselib.utils.eventbus.Event
import com.pridetro.iewlnggriw.baselib.utils.eventbus.EventBusUtil
import com.pridetro.iewlnggriw.databinding.ActivitySplashBinding
import com.pridetro.iewlnggriw.ui.settings.AboutUsActivity
import com.pridetro.iewlnggriw.utils.LocalDataUtil
import com.pridetro.iewlnggriw.utils.SVGUtils
import io.reactivex.rxjava3.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Records onStart, showing that the base fragment adds its view model as a lifecycle observer.
 */
class SampleViewModel(application: Application) : BaseViewModel(application) {
    var started = false

    override fun onStart(owner: LifecycleOwner) {
        started = true
    }
}

/**
 * Exposes the base class's mBinding and mViewModel through getters, and hands its disposable to
 * addSubscribe so the base can dispose it.
 */
class SampleFragment : BaseMvvmFragment<ActivitySplashBinding, SampleViewModel>() {
    val received = mutableListOf<Event<*>>()
    /**
     * An empty disposable starts undisposed, so isDisposed turns true only once the base disposes
     * it.
     */
    val disposable: Disposable = Disposable.empty()
    val binding get() = mBinding
    val observed get() = mViewModel

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ActivitySplashBinding.inflate(inflater, container, false)

    override fun getViewModel() = SampleViewModel(requireActivity().application)

    override fun isRegisterEventBus() = true

    override fun initEventAndData() = addSubscribe(disposable)

    @Subscribe
    fun onEvent(event: Event<*>) {
        received.add(event)
    }
}

/**
 * sticky = true makes EventBus deliver the last sticky event at registration, on the registering
 * thread.
 */
class StickySubscriber {
    var received: Event<*>? = null

    @Subscribe(sticky = true)
    fun onEvent(event: Event<*>) {
        received = event
    }
}

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun fragmentBaseBindsObservesReceivesEventsWhileStartedAndDisposes() {
        val host = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        val fragment = SampleFragment()
        // commitNow attaches the fragment synchronously, so the binding and view model exist on
        // the next line.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment.binding.root, fragment.view)
        assertTrue(fragment.observed.started)
        EventBusUtil.sendEvent(Event(1, "started"))
        // After stop, the second event is not received, so received holds only the first event.
        host.pause().stop()
        EventBusUtil.sendEvent(Event(2, "stopped"))
        assertEquals(listOf(Event(1, "started")), fragment.received)
        // Subscriptions outlive stop and are disposed only on destroy.
        assertFalse(fragment.disposable.isDisposed)
        host.destroy()
        assertTrue(fragment.disposable.isDisposed)
    }

    @Test
    fun stickyEventReachesLaterSubscribersUntilRemoved() {
        val event = Event(3, "sticky")
        EventBusUtil.sendStickyEvent(event)
        val later = StickySubscriber()
        // The sticky event arrives during register itself, so unregistering at once still leaves
        // it recorded.
        EventBusUtil.register(later)
        EventBusUtil.unregister(later)
        assertEquals(event, later.received)
        // Once removed, a new subscriber receives nothing and its field stays null.
        EventBusUtil.removeStickyEvent(event)
        val after = StickySubscriber()
        EventBusUtil.register(after)
        EventBusUtil.unregister(after)
        assertNull(after.received)
    }

    @Test
    fun localDataKeepsEachTypeAndRejectsOthers() {
        val values = listOf("text", 7, 8L, 1.5f, true)
        values.forEachIndexed { i, value -> LocalDataUtil.saveData(context, "k$i", value) }
        val defaults = listOf("", 0, 0L, 0f, false)
        // Each default has the same type as the saved value at its index, and that type picks the
        // getter, so each key returns its own value.
        assertEquals(values, defaults.mapIndexed { i, default -> LocalDataUtil.getData(context, "k$i", default) })
        LocalDataUtil.removeData(context, "k0")
        assertEquals("none", LocalDataUtil.getData(context, "k0", "none"))
        // clearData removes every key, so k1 falls back to its default of 0.
        LocalDataUtil.clearData(context)
        assertEquals(0, LocalDataUtil.getData(context, "k1", 0))
        // Double is not a supported type: both saving and reading one throw
        // IllegalArgumentException.
        assertTrue(runCatching { LocalDataUtil.saveData(context, "k", 1.0) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { LocalDataUtil.getData(context, "k", 1.0) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun missingFlagGivesNoSvg() {
        assertNull(SVGUtils.getAssetFlag(context, "CN"))
    }
}
