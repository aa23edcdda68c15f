/*
 * Shows the server list held by serverMgr, lets the user pick one and refreshes the list from a
 * saved subscription. A row tap goes through the adapter's holder, which saves the chosen config,
 * then to the listener here, which sets SELECT_SERVER_RESULT and finishes. The refresh button sets
 * isRefresh, spins its icon and asks ServerManager to fetch data. The fetch completion clears the
 * flag and the animation, and on success passes the new servers to the adapter. The click handler,
 * the animation end callback and the completion all share isRefresh.
 */
package com.pridetro.iewlnggriw.ui.server

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.pridetro.iewlnggriw.R
import com.pridetro.iewlnggriw.baselib.base.BaseActivity
import com.pridetro.iewlnggriw.databinding.ActivityServerListBinding
import com.pridetro.iewlnggriw.serverMgr
import com.pridetro.iewlnggriw.manager.ServerManager
import com.pridetro.iewlnggriw.ui.widget.ServerListItemDecoration
import com.pridetro.iewlnggriw.utils.AnalyticsEvent
import com.pridetro.iewlnggriw.utils.MmkvManager

class ServerListActivity: BaseActivity<ActivityServerListBinding>() {

    private lateinit var mAdapter: ServerListAdapter
    /**
     * True from a refresh click until the fetch completion runs; onAnimationEnd reads it to decide
     * whether to stop the spin.
     */
    private var isRefresh = false
    companion object{
        /**
         * Result code set only when a server row is tapped; the back button finishes with no
         * result set.
         */
        const val SELECT_SERVER_RESULT = 0x1001
    }
    override fun getViewBinding(): ActivityServerListBinding {
        return ActivityServerListBinding.inflate(layoutInflater)
    }

    override fun initEventAndData() {
        mBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        mBinding.recyclerView.addItemDecoration(ServerListItemDecoration(resources.getDimensionPixelSize(R.dimen.server_list_spacing)))
        // Throws if the server list is still null, so the list must be loaded before this screen
        // opens.
        val servers = serverMgr.servers!!
        mAdapter = ServerListAdapter(this, servers, listener = object : ServerListAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // The holder has already saved the selected config before this callback runs.
                setResult(SELECT_SERVER_RESULT)
                finish()
            }
        })
        mBinding.recyclerView.adapter = mAdapter
        mBinding.ibBack.setOnClickListener {
            finish()
        }
        mBinding.ibRefresh.setOnClickListener {
            isRefresh = true
            AnalyticsEvent.logEvent("click_server_refresh")
            val rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate)
            mBinding.ibRefresh.startAnimation(rotateAnimation)
            rotateAnimation.setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

                // Keep spinning while the refresh is still in progress
                override fun onAnimationEnd(animation: Animation?) {
                    if (!isRefresh){
                        mBinding.ibRefresh.clearAnimation()
                    }
                }

            })
            // The fetch starts only when saved subscription info decodes to a non-null value.
            MmkvManager.decodeSubInfo()?.let {
                // The spin stops whether or not the fetch succeeds; the adapter gets new data only
                // on success.
                ServerManager.shared().fetchServerData(subscriptionUrl = it.subscribe_url, completion = { success ->
                    isRefresh = false
                    mBinding.ibRefresh.clearAnimation()
                    if (success){
                        ServerManager.shared().servers?.let {
                            mAdapter.setData(it)
                        }
                    }
                })
            }
        }
    }


}
